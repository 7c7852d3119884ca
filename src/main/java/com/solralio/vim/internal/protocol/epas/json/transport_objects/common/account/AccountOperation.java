package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

/**
 * Definition of an account operation which shall be carried out after
 * completion of the Payment service:
 * <ul>
 * <li>Payment of the total account balance</li>
 * <li>Partial account payment</li>
 * <li>Reverse an account payment</li>
 * <li>Refund of an account</li>
 * <li>Print account statement</li>
 * <li>Print account or item receipt</li>
 * </ul>
 */
public enum AccountOperation {
    /**
     * Payment of the total account balance
     */
    CompletePayment,
    /**
     * Partial account payment.
     */
    PartialPayment,
    /**
     * Reverse an account payment.
     */
    Reversal,
    /**
     * Refund of an account
     */
    Refund,
    /**
     * Print account statement
     */
    PrintAccount,
    /**
     * Print account or item receipt.
     */
    PrintReceipt;
}
