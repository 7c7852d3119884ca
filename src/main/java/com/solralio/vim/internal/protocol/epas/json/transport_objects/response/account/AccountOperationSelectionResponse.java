/*
 * Account operation selection response: the shared Response result, the sale account ID, and
 * AccountOperationData with the operation and its details.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.SaleAccountID;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class AccountOperationSelectionResponse implements Serializable {
    public Response Response;
    public SaleAccountID SaleAccountID;
    public AccountOperationData AccountOperationData;
}
