package com.solralio.payment_sdk;

/**
 * Adding or reordering constants shifts the ordinal() of those after it.
 */
public enum TokenizationMethod {
    PANTOKEN,
    FASTTOKEN,
    CUSTOM,
    DEFAULT,
    NONE,
}
