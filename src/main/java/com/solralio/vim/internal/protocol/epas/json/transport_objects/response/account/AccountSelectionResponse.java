/*
 * Account selection response that pairs the shared Response result with a SaleAccountID and,
 * unlike the operation selection response, carries no operation data.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.SaleAccountID;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class AccountSelectionResponse implements Serializable {
    public Response Response;
    public SaleAccountID SaleAccountID;
}
