/*
 * Groups the requested amounts, the original POI transaction, the transaction conditions and the
 * sale item lines.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import java.io.Serializable;

public class PaymentTransaction implements Serializable {
    public AmountsReq AmountsReq;
    public OriginalPOITransaction OriginalPOITransaction;
    public TransactionConditions TransactionConditions;
    public SaleItem[] SaleItem;
}
