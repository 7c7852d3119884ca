package com.solralio.platform.connection;

/**
 * Connection error codes; the native side reads them by ordinal.
 */
public enum ConnectionError {
    CE_SUCCESS,
    CE_FAIL,
    CE_TIMEOUT,
    CE_INVALID_PARAMETER,
    CE_DEVICE_NOT_FOUND,
    CE_IO_FAIL,
    CE_UNKNOWN
}
