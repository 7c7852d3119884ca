package com.solralio.commerce.entities;

/**
 * Amount totals, backed by the payment SDK component.
 */
public class AmountTotals {

    private final com.solralio.payment_sdk.AmountTotals mPsdkComponent;

    public AmountTotals(com.solralio.payment_sdk.AmountTotals amountTotals) {
        // Keeps the given reference as is, and it may be null.
        mPsdkComponent = amountTotals;
    }

    public com.solralio.payment_sdk.AmountTotals getPsdkComp_AmountTotals() {
        return mPsdkComponent;
    }
}
