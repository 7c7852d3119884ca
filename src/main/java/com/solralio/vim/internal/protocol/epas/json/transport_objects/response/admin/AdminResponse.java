/*
 * Admin response body that holds only the shared Response result and has no other payload.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class AdminResponse implements Serializable {
    public Response Response;
}
