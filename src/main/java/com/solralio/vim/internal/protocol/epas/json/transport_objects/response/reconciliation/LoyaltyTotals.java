package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class has the attributes of Total related to Loyalty
 */
public class LoyaltyTotals implements Serializable
{

    /**The total amount of the transactions */
    public BigDecimal TransactionAmount;
    /**The type attributed to the transactions */
    public TransactionType TransactionType;

    /**The number of transactions */
    public int TransactionCount;
}
