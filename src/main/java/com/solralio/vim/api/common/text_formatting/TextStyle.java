/*
 * Text style choices: Normal or Bold.
 */
package com.solralio.vim.api.common.text_formatting;

public enum TextStyle {
    Normal, Bold
}
