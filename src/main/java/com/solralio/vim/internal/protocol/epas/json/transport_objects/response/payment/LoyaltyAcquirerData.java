package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

/**
 * This class has the attributes of Data of loyalty acquirer
 */
public class LoyaltyAcquirerData implements Serializable
{
    /**
     * Approved code for loyalty
     */
    public String ApprovalCode;
    /**
     * Reconciliation ID
     */
    public String HostReconciliationID;
    /**
     * Loyalty acquirer ID
     */
    public String LoyaltyAcquirerID;
    /**
     * Transaction ID
     */
    public TransactionIdentificationType LoyaltyTransactionID;
}
