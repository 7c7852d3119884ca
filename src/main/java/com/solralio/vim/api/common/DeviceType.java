package com.solralio.vim.api.common;

/**
 * possible device types of interest.
 *
 */
public enum DeviceType {

    /**
     * Cashier display.
     */
    CashierDisplay,

    /**
     * The display normally used to display information to the Customer.
     */
    CustomerDisplay,

    /**
     * Cashier-mode user input interface.
     */
    CashierInput,

    /**
     * customer-mode user input interface.
     */
    CustomerInput,

    /**
     * Input from barcode scanner.
     */
    BarcodeScanner
}
