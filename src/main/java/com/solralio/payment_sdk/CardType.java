package com.solralio.payment_sdk;

public enum CardType {
    /**
     * Constant order sets ordinal(); inserting or reordering entries shifts those values.
     */
    GIFT_CARD,
    EBT_CARD,
    PHONE_CARD,
    OTHER_CARD,
}
