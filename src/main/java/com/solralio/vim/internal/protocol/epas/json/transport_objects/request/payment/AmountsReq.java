/*
 * Amounts for a payment: requested, paid, tip and cash back, with split, delivery and cash-back
 * limits and a currency string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import java.io.Serializable;
import java.math.BigDecimal;

public class AmountsReq implements Serializable {
    /**
     * BigDecimal keeps cents exact, so 0.10 plus 0.20 gives exactly 0.30.
     */
    public BigDecimal PaidAmount;
    public BigDecimal MinimumSplitAmount;
    public BigDecimal CashBackAmount;
    public String Currency;
    public BigDecimal MaximumCashBackAmount;
    public BigDecimal MinimumAmountToDeliver;
    public BigDecimal TipAmount;
    public BigDecimal RequestedAmount;
}
