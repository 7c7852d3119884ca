/*
 * Outcome values held in the Result field of the shared Response.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common;

public enum Result {
    Success,
    Failure,
    Partial
}
