/*
 * Text height choices: single height or double height.
 */
package com.solralio.vim.api.common.text_formatting;

public enum TextHeight {
    SingleHeight, DoubleHeight
}
