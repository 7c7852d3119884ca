/*
 * Reversal body naming the original POI transaction to undo, together with the sale data, the
 * reason and the amount.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.ReversalReason;

import java.io.Serializable;
import java.math.BigDecimal;

public class NexoReversalRequest implements Serializable {
    public SaleData SaleData;
    public ReversalReason ReversalReason;
    public OriginalPOITransaction OriginalPOITransaction;
    /**
     * BigDecimal keeps the decimal amount exact, with no binary floating-point rounding.
     */
    public BigDecimal ReversedAmount;
}
