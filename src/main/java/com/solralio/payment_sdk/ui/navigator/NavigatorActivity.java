package com.solralio.payment_sdk.ui.navigator;

import android.os.Bundle;
import android.widget.TextView;

import com.solralio.payment_sdk.PaymentSdkBase;
import com.solralio.payment_sdk.PsdkBaseActivity;
import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.ui.navigator.fragments.BaseFragment;
import com.solralio.payment_sdk.ui.navigator.fragments.MainFragment;
import com.solralio.payment_sdk.ui.navigator.fragments.TrainingFragment;
import com.solralio.payment_sdk.ui.navigator.listeners.FragmentListener;
import com.solralio.payment_sdk.ui.navigator.listeners.HelpViewUpdateListener;

/**
 * Accessibility control panel of the payment device: the mode switches (MainFragment) and the
 * training chapters (TrainingFragment), with a help text for the current mode.
 */
public class NavigatorActivity extends PsdkBaseActivity implements FragmentListener, HelpViewUpdateListener {

    /**
     * Values for onFragmentChange. Any value other than TRAINING_FRAGMENT shows the main fragment.
     */
    public static final int MAIN_FRAGMENT = 0;
    public static final int TRAINING_FRAGMENT = 1;

    private TextView mHelpView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psdk_navigator_activity);
        mHelpView = findViewById(R.id.psdk_navigator_help);
        // Only first creation adds a fragment; on recreation the fragment manager restores the
        // current one.
        if (savedInstanceState == null) {
            showFragment(new MainFragment(), false);
        }
    }

    @Override
    public void onFragmentChange(int fragment) {
        if (fragment == TRAINING_FRAGMENT) {
            showFragment(new TrainingFragment(), true);
        } else {
            showFragment(new MainFragment(), false);
        }
    }

    @Override
    public void updateHelpView(int state) {
        // State 2 shows the accessibility help and state 3 the assistance help; every other state
        // shows the standard text.
        switch (state) {
            case 2:
                mHelpView.setText(R.string.psdk_navigator_help_accessibility);
                break;
            case 3:
                mHelpView.setText(R.string.psdk_navigator_help_assistance);
                break;
            default:
                mHelpView.setText(R.string.psdk_navigator_help_standard);
                break;
        }
    }

    private void showFragment(BaseFragment fragment, boolean addToBackStack) {
        // Listeners are set before the transaction so the fragment has them as soon as it
        // attaches.
        final PaymentSdkBase psdk = getPaymentSdk();
        fragment.setFragmentChangeListener(this);
        fragment.setUpdateHelpListener(this);
        // Without an SDK, the fragment gets no accessibility manager.
        if (psdk != null) {
            fragment.setAccessibilityManager(psdk.getAccessibilityManager());
        }
        // Only training goes on the back stack, so back returns to the main fragment; the main
        // fragment is never stacked.
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.psdk_navigator_container, fragment)
                    .addToBackStack(null)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.psdk_navigator_container, fragment)
                    .commit();
        }
    }
}
