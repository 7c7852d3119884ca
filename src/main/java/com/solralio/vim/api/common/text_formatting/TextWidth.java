/*
 * Text width choices: single width or double width.
 */
package com.solralio.vim.api.common.text_formatting;

public enum TextWidth {
    SingleWidth, DoubleWidth
}
