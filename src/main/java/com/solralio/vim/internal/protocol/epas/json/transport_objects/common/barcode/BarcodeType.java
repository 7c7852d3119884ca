package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode;

/**
 * Supported barcode types.
 * <ul>
 * <li>EAN-8</li>
 * <li>EAN-13</li>
 * <li>UPC-A</li>
 * <li>UPC-E</li>
 * <li>Code 25</li>
 * <li>Code 128</li>
 * <li>PDF417</li>
 * <li>QR Code</li>
 * <li>Aztec</li>
 * </ul>
 */
public enum BarcodeType {
    /**
     * EAN-8
     */
    EAN8,
    /**
     * EAN-13
     */
    EAN13,
    /**
     * UPC-A
     */
    UPCA,
    /**
     * UPC-E
     */

    UPCE,
    /**
     * Code 25
     */

    Code25,
    /**
     * Code 128 *
     */
    Code128,

    /**
     * PDF417
     */
    PDF417,

    /**
     * QR Code
     */
    QRCode,

    /**
     * Aztec. OutputBarcode falls back to QRCode, not this, when no type is given.
     */
    Aztec;
}
