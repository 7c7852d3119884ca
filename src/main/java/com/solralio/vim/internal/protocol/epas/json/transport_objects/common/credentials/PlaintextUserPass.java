package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials;

import java.io.Serializable;

/**
 * Client/server http digest auth
 */
public class PlaintextUserPass implements Serializable {

    /**
     * Client name
     */
    public String UserID;

    /**
     * Client password
     */
    public String PlaintextPassword;
}
