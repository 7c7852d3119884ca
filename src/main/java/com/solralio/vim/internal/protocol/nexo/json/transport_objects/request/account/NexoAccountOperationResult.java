/*
 * Pairs an account operation with a Nexo payment response and a Nexo reversal response, the same
 * types the top-level response envelope carries. The two response fields are independent, and
 * either may be null.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import java.io.Serializable;

public class NexoAccountOperationResult implements Serializable {
    public AccountOperation AccountOperation;
    public NexoPaymentResponse PaymentResponse;
    public NexoReversalResponse ReversalResponse;
}
