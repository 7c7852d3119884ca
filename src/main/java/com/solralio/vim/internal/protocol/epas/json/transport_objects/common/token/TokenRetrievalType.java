/*
 * Chooses whether a missing token is created or only an existing one is retrieved.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum TokenRetrievalType
{
    CreateIfNotExisting,
    RetrieveOnly;
}
