/*
 * Receipt content formats; Text, the only value, makes ReceiptContent print its text.
 */
package com.solralio.vim.api.common.receipt;

public enum ReceiptFormatType {
    Text
}
