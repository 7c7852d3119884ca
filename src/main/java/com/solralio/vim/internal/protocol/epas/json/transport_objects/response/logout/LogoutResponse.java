package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * This class has the attributes of Logout Response
 */
public class LogoutResponse implements Serializable
{
    /**
     * Log out response object
     */
    public Response Response;

}
