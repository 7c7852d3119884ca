package com.solralio.vim.api.common.print;

/**
 * Error correction level that can be applied to print contents and represented via a print element.
 */
public enum QrCodeErrorCorrectionType {
    /**
     * Listed from least to most error correction; the element requires one of these to be set
     * explicitly, because there is no default.
     */
    Low, Medium, Quartile, High;
}
