package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Describes device.
 * <ul>
 * <li>Cashier display format device</li>
 * <li>Customer display format device</li>
 * <li>Cashier keyboard</li>
 * <li>Customer keyboard</li>
 * <li>Bar code scanner</li>
 * </ul>
 */
public enum Device {
    /**
     * Cashier display format device
     */
    CashierDisplay,
    /**
     * Customer display format device
     */
    CustomerDisplay,
    /**
     * Cashier keyboard
     */
    CashierInput,
    /**
     * Customer keyboard
     */
    CustomerInput,
    /**
     * Bar code scanner
     */
    BarcodeScanner;
}
