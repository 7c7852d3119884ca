/*
 * Says whether a token is requested for a transaction or a customer.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum TokenRequestedType
{
    Transaction,
    Customer;
}
