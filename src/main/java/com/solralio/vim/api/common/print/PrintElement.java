package com.solralio.vim.api.common.print;

/**
 * Object representing an element for printing.
 */
public abstract class PrintElement {
}
