/*
 * Refund detail that pairs an exact BigDecimal requested amount with an OriginalPOITransaction,
 * the same reference type that ReversalDetails uses.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.OriginalPOITransaction;

import java.io.Serializable;
import java.math.BigDecimal;

public class RefundDetails implements Serializable {
    public BigDecimal RequestedAmount;
    public OriginalPOITransaction OriginalPOITransaction;
}
