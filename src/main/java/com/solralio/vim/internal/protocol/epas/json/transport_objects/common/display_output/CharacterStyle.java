/*
 * Lists the four text styles an OutputText entry can select.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

public enum CharacterStyle {
    Normal,
    Bold,
    Italic,
    Underlined,
}
