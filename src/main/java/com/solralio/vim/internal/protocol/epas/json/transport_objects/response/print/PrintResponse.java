package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * This class has the attributes of PrintResponse
 */
public class PrintResponse implements Serializable
{
    /**
     * Output details of Qualifier
     */
    public DocumentQualifier DocumentQualifier;

    /**
     * Response associated to print
     */
    public Response Response;
}
