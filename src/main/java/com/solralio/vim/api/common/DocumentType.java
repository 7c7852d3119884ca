package com.solralio.vim.api.common;

/**
 * defines the type of document to print.
 *
 */
public enum DocumentType {

    /**
     * Cashier receipt.
     */
    CashierReceipt,

    /**
     * Customer receipt.
     */
    CustomerReceipt,

    /**
     * Document.
     */
    Document
}
