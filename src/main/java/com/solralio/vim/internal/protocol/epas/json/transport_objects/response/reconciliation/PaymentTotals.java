package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class has the attributes of Total related to payment
 */
public class PaymentTotals implements Serializable
{

    /**The amount with which transaction is done */
    public BigDecimal TransactionAmount;
    /**The type attributed to transaction */
    public TransactionType TransactionType;
    /**The number of transactions */
    public int TransactionCount;
}
