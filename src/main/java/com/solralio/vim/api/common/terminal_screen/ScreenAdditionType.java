/*
 * Kinds of content a ScreenAddition refers to: Text or Image.
 */
package com.solralio.vim.api.common.terminal_screen;

public enum ScreenAdditionType {
    Text, Image
}
