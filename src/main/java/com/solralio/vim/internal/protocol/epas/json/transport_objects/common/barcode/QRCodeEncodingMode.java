package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode;

/**
 * The way of characters encoding (listed below, in the modes specification), by following the QR code’s specification, the
 * values ECI and Unicode can’t be used.
 * <ul>
 * <li>Numeric Mode: Decimal Digits</li>
 * <li>Alphanumeric Mode: allowed alphanumeric characters</li>
 * <li>Byte Mode: ISO/8859-1, ASCII and characters native for most of the phones</li>
 * <li>Kanji Mode: Shift JIS Japanese alphabet</li>
 * </ul>
 */
public enum QRCodeEncodingMode {
    /**
     * Numeric Mode: Decimal Digits
     */
    Numeric,
    /**
     * Alphanumeric Mode: allowed alphanumeric characters
     */
    Alphanumeric,
    /**
     * Byte Mode: ISO/8859-1, ASCII and characters native for most of the
     * phones
     */
    Binary,
    /**
     * Kanji Mode: Shift JIS Japanese alphabet
     */
    Kanji;
}
