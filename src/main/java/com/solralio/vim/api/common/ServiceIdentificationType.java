package com.solralio.vim.api.common;

/**
 * Services that can be requested from the payment application.
 */
public enum ServiceIdentificationType {

    /**
     * Print a receipt of the last transaction.
     */
    PrintLastReceipt,

    /**
     * Print an X report.
     */
    PrintXReport,

    /**
     * Print a Z report.
     */
    PrintZReport,

    /**
     * Email the receipt of the last transaction.
     */
    EmailLastReceipt,

    /**
     * Email an X report.
     */
    EmailXReport,

    /**
     * Email a Z report.
     */
    EmailZReport,

    /**
     * Test the connection to the gateway.
     */
    GatewayConnectionTest,

    /**
     * Reconciliation with the acquirer.
     */
    AcquirerReconciliation,

    /**
     * Send offline transactions.
     */
    SendOfflineTransactions,
    /**
     * Reboot the terminal.
     */
    RebootTerminal
}
