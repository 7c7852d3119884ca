/*
 * Holds one account operation together with payment and reversal response objects from the
 * response packages; nothing here makes sure that only one response is filled or that it matches
 * the operation.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;

import java.io.Serializable;

public class EpasAccountOperationResult implements Serializable
{
    public AccountOperation AccountOperation;
    public EpasPaymentResponse PaymentResponse;
    public EpasReversalResponse ReversalResponse;

}
