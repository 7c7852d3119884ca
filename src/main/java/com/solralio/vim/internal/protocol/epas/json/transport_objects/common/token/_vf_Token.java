/*
 * Carries one token: its scheme ID, value, requested type, enrolment status and expiry time as a
 * java.util.Date, all public fields that may be null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

import java.io.Serializable;
import java.util.Date;

public class _vf_Token implements Serializable
{
    public String TokenSchemeID;
    public String TokenValue;
    public TokenRequestedType TokenRequestedType;
    public EnrolmentStatus EnrolmentStatus;
    public Date ExpiryDateTime;
}
