package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.credentials;

/**
 * Credentials types legal values:
 * <ul>
 * <li>Plaintext username/password credentials are used - JSON type is PlaintextUserPass.</li>
 * </ul>
 */
public enum CredentialsType {
    /**
     * Plaintext username/password credentials are used, JSON type is PlaintextUserPass.
     */
    PlaintextUserPass;
}
