/*
 * Names the device management operations, such as reboot, reset, shutdown and host connection
 * tests, as constants.
 */
package com.solralio.payment_sdk;

public enum DeviceManagementAction {
    REBOOT,
    RESET,
    SHUTDOWN,
    TEST_HOST_CONNECTION,
    TMS_MANUAL_HEARTBEAT,
    UNKNOWN,
    VCL_ADVANCE_DDK,
    VCL_REGISTRATION,
    VCL_BIN_UPDATE,
    VCL_RETRIEVE_VSP_CONFIG,
    VCL_RETRIEVE_ENCRYPTED_MESSAGE,
    VF_CHANGE_PASSWORD,
    VF_RESET_PASSWORD
}
