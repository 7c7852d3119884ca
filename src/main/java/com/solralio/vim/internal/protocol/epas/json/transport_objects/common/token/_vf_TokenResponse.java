/*
 * Reports a token operation's result and error condition, extra response text, and the token
 * request it answers.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

import java.io.Serializable;

public class _vf_TokenResponse implements Serializable
{
    public TokenResult TokenResult;
    public TokenErrorCondition TokenErrorCondition;
    public String TokenAdditionalResponse;
    public _vf_TokenRequest _vf_TokenRequest;
}
