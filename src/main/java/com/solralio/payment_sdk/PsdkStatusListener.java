package com.solralio.payment_sdk;

/**
 * Callback base class; a subclass receives Status values through handleEvent.
 */
public abstract class PsdkStatusListener {
    public abstract void handleEvent(Status status);
}
