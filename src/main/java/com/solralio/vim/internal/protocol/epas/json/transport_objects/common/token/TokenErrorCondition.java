/*
 * Reasons a token operation can fail, with one constant per condition.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum TokenErrorCondition
{
    NotFound,
    UnreachableHost,
    Refusal,
    NotAllowed,
    MessageFormat,
    RetrievalFailed;
}
