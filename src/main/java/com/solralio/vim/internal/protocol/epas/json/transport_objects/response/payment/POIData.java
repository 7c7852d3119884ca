package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

/**
 * This class has the attributes of Data of POI transaction
 */
public class POIData implements Serializable
{
    /**
     * ID of reconciliation of POI
     */
    public String POIReconciliationID;

    /** Transaction ID */
    public TransactionIdentificationType POITransactionID;
}
