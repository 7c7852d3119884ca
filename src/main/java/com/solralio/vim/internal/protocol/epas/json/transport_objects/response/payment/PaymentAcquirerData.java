package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

/**
 * This class has the attributes of Data of payment acquirer
 */
public class PaymentAcquirerData implements Serializable
{
    /**
     * ID of the acquirer
     */
    public String AcquirerID;
    /**
     * ID of POI for payment acquirer
     */
    public String AcquirerPOIID;
    /**
     * Transaction ID of payment acquirer
     */
    public TransactionIdentificationType AcquirerTransactionID;
    /**
     * Acquirer payment approval code
     */
    public String ApprovalCode;
    /**
     * ID of reconciliation acquirer payment
     */
    public String HostReconciliationID;
    /**
     * Merchant ID of acquirer payment
     */
    public String MerchantID;
}
