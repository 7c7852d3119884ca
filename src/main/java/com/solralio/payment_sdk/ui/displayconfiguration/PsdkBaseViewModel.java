package com.solralio.payment_sdk.ui.displayconfiguration;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.solralio.payment_sdk.CommerceListener2;
import com.solralio.payment_sdk.DeviceScannerInterface;
import com.solralio.payment_sdk.PaymentSdkBase;
import com.solralio.payment_sdk.Status;

/**
 * Holding the SDK in the ViewModel keeps it across configuration changes of the screen.
 */
public class PsdkBaseViewModel extends AndroidViewModel {

    private PaymentSdkBase mPaymentSdk;

    public PsdkBaseViewModel(Application application) {
        super(application);
    }

    public void setPaymentSdk(PaymentSdkBase paymentSdk) {
        mPaymentSdk = paymentSdk;
    }

    public PaymentSdkBase getPaymentSdk() {
        return mPaymentSdk;
    }

    DeviceScannerInterface getDeviceScanner() {
        // Requires setPaymentSdk to have been given a non-null SDK; unlike notifyCommerceListener,
        // it has no null check.
        return mPaymentSdk.getDeviceScanner();
    }

    /**
     * Hands the status to the listener the SDK was initialised with, if any.
     */
    public void notifyCommerceListener(Status status) {
        final CommerceListener2 listener = mPaymentSdk != null ? mPaymentSdk.getCommerceListener() : null;
        if (listener != null) {
            listener.handleStatus(status);
        }
    }
}
