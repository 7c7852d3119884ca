package com.solralio.vim.api.common;

/**
 * defines various result of device operations.
 *
 */
public enum TerminalGlobalStatusType {

    /**
     * All fine.
     */
    OK,

    /**
     * The overall system state is busy and can not handle a new payment.
     */
    Busy,

    /**
     * The application is undergoing maintenance.
     */
    Maintenance,

    /**
     * A requested service can not be reached.
     */
    Unreachable
}
