package com.solralio.payment_sdk;

public enum ConnectionStatus {
    /**
     * Constant order sets ordinal(); adding or reordering entries shifts those values.
     */
    AVAILABLE,
    CONNECTING,
    CONNECTED,
    UNKNOWN_ERROR,
}
