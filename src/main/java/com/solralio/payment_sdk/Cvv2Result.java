package com.solralio.payment_sdk;

/**
 * Declares no constants; no instance can exist, so fields of this type hold null.
 */
public enum Cvv2Result {
}
