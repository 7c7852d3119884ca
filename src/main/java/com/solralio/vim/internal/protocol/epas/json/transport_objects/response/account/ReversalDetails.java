/*
 * Reversal detail with a BigDecimal reversed amount and an OriginalPOITransaction; it has the same
 * shape as RefundDetails except for the amount field's name.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;

import java.io.Serializable;
import java.math.BigDecimal;

public class ReversalDetails implements Serializable {
    public BigDecimal ReversedAmount;
    public OriginalPOITransaction OriginalPOITransaction;
}
