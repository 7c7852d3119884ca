package com.solralio.payment_sdk;

/**
 * Has no constants, so null is the only value this type can hold.
 */
public enum OrderType {
}
