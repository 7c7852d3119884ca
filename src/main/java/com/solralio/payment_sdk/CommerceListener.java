package com.solralio.payment_sdk;

/**
 * Listener that the native core calls back with statuses and events (see CommerceListener2).
 */
public abstract class CommerceListener {
}
