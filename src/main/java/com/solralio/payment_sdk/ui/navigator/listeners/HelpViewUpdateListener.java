package com.solralio.payment_sdk.ui.navigator.listeners;

public interface HelpViewUpdateListener {
    /**
     * NavigatorActivity treats 2 and 3 specially and maps all other values to the standard help.
     */
    void updateHelpView(int state);
}
