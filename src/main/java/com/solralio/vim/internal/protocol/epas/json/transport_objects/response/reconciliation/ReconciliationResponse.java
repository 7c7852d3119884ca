package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * This class has the attributes of Reconciliation Response
 */
public class ReconciliationResponse implements Serializable
{
    /**
     * ID of the POI with which the reconciliation is done
     */
    public String POIReconciliationID;
    /**
     * Type of Reconciliation
     */
    public ReconciliationType ReconciliationType;
    /**
     * Response object carrying the result of the reconciliation. The totals below are read
     * alongside it, and may be null or empty when the response carries none.
     */
    public Response Response;
    /**
     * Total Transactions done
     */
    public TransactionTotals[] TransactionTotals;
}
