/*
 * Names a transaction for receipt printing in two ways: a SaleTransactionID of type
 * TransactionIdentificationType, and an OriginalPOITransaction.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;

import java.io.Serializable;

public class PrintReceiptDetails implements Serializable {
    public TransactionIdentificationType SaleTransactionID;
    public OriginalPOITransaction OriginalPOITransaction;
}
