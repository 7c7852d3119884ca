/*
 * Pairs the latest account operation with a POI transaction identifier of type
 * TransactionIdentificationType; both fields are public and unchecked.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;

import java.io.Serializable;

public class CurrentAccountOperationResult implements Serializable
{
    public AccountOperation      AccountOperation;
    public TransactionIdentificationType POITransactionID;

}
