/*
 * Identifies another POI transaction by its transaction ID, sale ID, POI ID and approval code,
 * with a flag for reusing its card data.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class OriginalPOITransaction implements Serializable {
    public TransactionIdentificationType POITransactionID;
    public String SaleID;
    public String POIID;
    public String ApprovalCode;
    public Boolean ReuseCardDataFlag;
}
