package com.solralio.payment_sdk;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's own screens; holds the SDK instance that started them.
 */
public class PsdkBaseActivity extends AppCompatActivity {

    /**
     * Static, so one instance is shared by every activity and outlives each of them; null until
     * setPaymentSdk runs.
     */
    private static PaymentSdkBase sPaymentSdk;

    public static void setPaymentSdk(PaymentSdkBase paymentSdk) {
        sPaymentSdk = paymentSdk;
    }

    public static PaymentSdkBase getPaymentSdk() {
        return sPaymentSdk;
    }
}
