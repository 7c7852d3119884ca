/*
 * Body for account operation selection: the current operation's result, a common epas type,
 * together with the Nexo account details.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.CurrentAccountOperationResult;

import java.io.Serializable;

public class NexoAccountOperationSelectionRequest implements Serializable {
    public CurrentAccountOperationResult CurrentAccountOperationResult;
    public NexoAccountDetails AccountDetails;
}
