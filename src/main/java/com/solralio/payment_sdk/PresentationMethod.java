package com.solralio.payment_sdk;

public enum PresentationMethod {
    /**
     * Eleven constants in this order: MAG_STRIPE is ordinal 0, CHIP_SYNCHRONOUS ordinal 10.
     */
    MAG_STRIPE,
    CHIP,
    CTLS_CARD,
    CTLS_PHONE,
    CTLS_MAG_STRIPE,
    KEYED,
    MANUAL,
    RFID,
    SCANNED,
    FILE,
    CHIP_SYNCHRONOUS,
}
