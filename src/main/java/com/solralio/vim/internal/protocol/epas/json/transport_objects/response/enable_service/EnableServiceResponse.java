/*
 * Reply to an enable-service request that carries only the shared Response status and no other
 * fields.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class EnableServiceResponse
        implements Serializable {

    public Response Response;
}
