/*
 * Reversal request body: the reason for the reversal, the reversed amount, the original POI
 * transaction and the sale data.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;

import java.io.Serializable;
import java.math.BigDecimal;

public class EpasReversalRequest implements Serializable {
    public ReversalReason ReversalReason;
    /**
     * BigDecimal keeps the amount exact in decimal, unlike double.
     */
    public BigDecimal ReversedAmount;
    public OriginalPOITransaction OriginalPOITransaction;
    public SaleData SaleData;
}
