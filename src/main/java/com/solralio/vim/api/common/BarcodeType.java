package com.solralio.vim.api.common;

/**
 * List of barcode types that may be scanned
 */
public enum BarcodeType {
    /**
     * Used for all barcode types not defined in the enumeration.
     */
    Unknown,

    /**
     * 8-digit European Article Numbering standard barcode.
     */
    EAN8,

    /**
     * 13-digit European Article Numbering standard barcode.
     */
    EAN13,

    /**
     * A 12 digit barcode numbering standard used in the USA.
     */
    UPCA,

    /**
     * An 8 digit barcode numbering standard used in the USA.
     */
    UPCE,

    /**
     * A 1D barcode symbology that was originally developed for use in industrial applications.
     */
    Code25,

    /**
     * Code 128 barcode.
     */
    Code128,

    /**
     * 2D portable data file format.
     */
    PDF417
}
