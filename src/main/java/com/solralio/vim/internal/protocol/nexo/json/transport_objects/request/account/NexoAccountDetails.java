/*
 * Groups one account item with its sale items and per-operation results; both arrays stay null
 * until a caller assigns them.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountItem;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.SaleItem;

import java.io.Serializable;

public class NexoAccountDetails implements Serializable {
    public AccountItem AccountItem;
    public SaleItem[] SaleItem;
    public NexoAccountOperationResult[] AccountOperationResult;
}
