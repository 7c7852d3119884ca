package com.solralio.vim.api.common;

/**
 * Indicates whether a cashier assists during a payment session.
 *
 */
public enum TerminalEnvironmentType {

    /**
     * Payment protocol includes cashier interaction during payment session.
     */
    Attended,

    /**
     * Payment protocol includes cashier interaction to finish payment session, such as signing the receipt.
     */
    SemiAttended,

    /**
     * Payment protocol does not include cashier interaction during the payment session.
     */
    Unattended
}
