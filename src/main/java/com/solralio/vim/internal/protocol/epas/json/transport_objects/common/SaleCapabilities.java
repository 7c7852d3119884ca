package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

/**
 * Defining terminal capabilities
 * <ul>
 * <li>The POI has a character oriented cashier display</li>
 * <li>The POI has a cashier error display capability</li>
 * <li>The POI has a graphics oriented cashier display</li>
 * <li>The POI has a state replication capability</li>
 * <li>The POI has a cashier input capability</li>
 * <li>The POI has a customer assistance capability</li>
 * <li>The POI has a character oriented customer display</li>
 * <li>The POI has a customer error display capability</li>
 * <li>The POI has a customer input capability</li>
 * <li>The POI has a cashier receipt printer</li>
 * <li>The POI has a customer document printer</li>
 * <li>The POI has a cashier voucher receipt printer</li>
 * <li>The POI has a magnetic stripe card reader</li>
 * <li>The POI has a chip card reader</li>
 * <li>The POI has a contactless reader</li>
 * <li>The POI terminal is able to gather customer signature</li>
 * <li>The POI supports signature verification</li>
 * </ul>
 */
public enum SaleCapabilities {
    /**
     * The POI has a character oriented cashier display
     */
    CashierStatus,
    /**
     * The POI has a cashier error display capability.
     */
    CashierError,
    /**
     * The POI has a graphics oriented cashier display.
     */
    CashierDisplay,
    /**
     * The POI has a state replication capability.
     */
    POIReplication,
    /**
     * The POI has a cashier input capability.
     */
    CashierInput,
    /**
     * The POI has a customer assistance capability.
     */
    CustomerAssistance,
    /**
     * The POI has a character oriented customer display.
     */
    CustomerDisplay,
    /**
     * The POI has a customer error display capability.
     */
    CustomerError,
    /**
     * The POI has a customer input capability.
     */
    CustomerInput,
    /**
     * The POI has a cashier receipt printer.
     */
    PrinterReceipt,
    /**
     * The POI has a customer document printer.
     */
    PrinterDocument,
    /**
     * The POI has a cashier voucher receipt printer.
     */
    PrinterVoucher,
    /**
     * The POI has a magnetic stripe card reader.
     */
    MagStripe,
    /**
     * The POI has a chip card reader.
     */
    ICC,
    /**
     * The POI has a contactless reader.
     */
    EMVContactless,
    /**
     * The POI terminal is able to gather customer signature.
     */
    SignatureCapture,
    /**
     * The POI supports signature verification.
     */
    SignatureVerification;
}
