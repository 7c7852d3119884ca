/*
 * Describes a token request: scheme ID, brand priority array, requested type, retrieval mode and
 * enrolment permission; nothing here checks the fields.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

import java.io.Serializable;

public class _vf_TokenRequest implements Serializable
{
    public String TokenSchemeID;
    public String[] TokenBrandPriority;
    public TokenRequestedType TokenRequestedType;
    public TokenRetrievalType TokenRetrievalType;
    public Enrolment Enrolment;
}
