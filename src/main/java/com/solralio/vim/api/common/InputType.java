package com.solralio.vim.api.common;

/**
 * possible input types.
 */
public enum InputType {

    /**
     * Input from barcode scanner.
     */
    Barcode
}
