/*
 * Three response modes that a PrintOutput can select.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

public enum ResponseMode {
    NotRequired,
    Immediate,
    PrintEnd
}
