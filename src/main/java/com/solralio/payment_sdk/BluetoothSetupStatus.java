package com.solralio.payment_sdk;

/**
 * Outcome of the Bluetooth and network device setup.
 */
public enum BluetoothSetupStatus {
    /**
     * Constant order sets ordinal(); adding or reordering entries shifts those values.
     */
    SUCCESS,
    BT_NOT_ENABLED,
    SAVED_DEVICE_NOT_CONNECTED,
    TETHERING_NOT_ENABLED,
    NETWORK_SCAN_FAILED,
}
