package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials;

import java.io.Serializable;

/**
 * Credentials type, must be present if service message to Cashier terminal is
 * targeted.
 */
public class _vf_Credentials implements Serializable {

    /**
     * Credentials types. Suppotred types:
     * <ul>
     * <li>Plain text username/password user authentication</li>
     * </ul>
     */
    public CredentialsType CredentialsType;

    /**
     * Credentials are fiels Username and Password specified in PAOS
     * specification section. Protocol.Communication interface section
     */
    public PlaintextUserPass PlaintextUserPass;
}
