package com.solralio.payment_sdk.ui.navigator.listeners;

public interface FragmentListener {
    /**
     * fragment is NavigatorActivity.MAIN_FRAGMENT or TRAINING_FRAGMENT.
     */
    void onFragmentChange(int fragment);
}
