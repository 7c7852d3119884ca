package com.solralio.payment_sdk.ui;

import android.os.Bundle;

import com.solralio.payment_sdk.PaymentSdkBase;
import com.solralio.payment_sdk.PsdkBaseActivity;
import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.ui.displayconfiguration.PsdkDisplayConfigurationFragment;

/**
 * Shows the payment device configuration, or the device discovery when EXTRA_START_DISCOVERY is
 * set.
 */
public class PsdkConfigurationActivity extends PsdkBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psdk_configuration_activity);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment, and replacing it would reset that fragment's state.
        if (savedInstanceState == null) {
            final boolean isDiscovery = getIntent().getBooleanExtra(
                    PsdkDisplayConfigurationFragment.EXTRA_START_DISCOVERY, false);
            final PaymentSdkBase psdk = getPaymentSdk();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.psdk_configuration_container,
                            PsdkDisplayConfigurationFragment.newInstance(isDiscovery, psdk,
                                    psdk != null ? psdk.getCommerceListener() : null))
                    .commit();
        }
    }
}
