/*
 * Carries an account operation together with detail objects for partial payment, refund, reversal
 * and receipt printing; nothing here links the operation to which detail is filled.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountOperation;

import java.io.Serializable;

public class AccountOperationData implements Serializable {
    public AccountOperation AccountOperation;
    public PartialPaymentDetails PartialPaymentDetails;
    public RefundDetails RefundDetails;
    public ReversalDetails ReversalDetails;
    public PrintReceiptDetails PrintReceiptDetails;
}
