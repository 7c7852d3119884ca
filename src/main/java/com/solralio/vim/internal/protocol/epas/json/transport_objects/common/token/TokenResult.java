package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

/**
 * The two-valued outcome of a token operation: success or failure.
 */
public enum TokenResult
{
    Success,
    Failure;
}
