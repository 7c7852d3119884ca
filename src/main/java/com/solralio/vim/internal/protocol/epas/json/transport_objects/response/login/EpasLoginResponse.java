/*
 * Login reply carrying the shared Response status and, in POISystemData, the terminal's system
 * description.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class EpasLoginResponse
        implements Serializable {

    public Response Response;

    public EpasPOISystemData POISystemData;
}
