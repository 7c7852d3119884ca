package com.solralio.payment_sdk;

public enum EbtType {
    /**
     * Constant order sets ordinal(); adding or reordering entries shifts those values.
     */
    FOOD_BENEFITS,
    CASH_BENEFITS,
    UNKNOWN,
    INVALID,
}
