/*
 * Reconciliation request body: the reconciliation type, a POI reconciliation ID, and an array of
 * acquirer IDs.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation;

import java.io.Serializable;

public class ReconciliationRequest implements Serializable {
    public ReconciliationType ReconciliationType;
    public String POIReconciliationID;
    public String[] AcquirerID;
}
