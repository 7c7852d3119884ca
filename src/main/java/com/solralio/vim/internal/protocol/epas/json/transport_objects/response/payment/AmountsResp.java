package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class has the attributes of Amount class
 */
public class AmountsResp implements Serializable
{
    /**
     * This field represents the authorized amount.
     */
    public BigDecimal AuthorizedAmount;
    /**
     * This is the total fees associated to the transactions
     */
    public BigDecimal TotalFeesAmount;
    /**
     * This is the total rebates associated to the transactions
     */
    public BigDecimal TotalRebatesAmount;
    /**
     * cash back amount in this payment
     */
    public BigDecimal CashBackAmount;
    /**
     * Tip amount in this payment
     */
    public BigDecimal TipAmount;
}
