/*
 * Overall terminal states held in the GlobalStatus field of POIStatus.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

public enum GlobalStatus {
    OK,
    Busy,
    Maintenance,
    Unreachable
}
