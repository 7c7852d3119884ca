package com.solralio.vim.api.device_requests.display;

/**
 * Format definition for Display types.
 */
public enum DisplayFormatType {

    /**
     * Display as plain text.
     */
    Text,
    /**
     * Display as predefined type.
     */
    Predefined,

    /**
     * Display as signature.
     */
    Signature
}
