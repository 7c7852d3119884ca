package com.solralio.vim.internal.protocol.epas.json.transport_objects.common;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenRequest;

import java.io.Serializable;

/**
 * Sale related information data
 */
public class SaleData implements Serializable {

    /**
     * Identification of operator
     */
    public String OperatorID;

    /**
     * ICC VAS operator language -ISO 639-1 language code
     */
    public String OperatorLanguage;

    /**
     * Unique identification of sale transaction
     */
    public String SaleReferenceID;

    /**
     * Data specific to Cashier Terminal in sale system
     */
    public SaleToIssuerData SaleToIssuerData;

    /**
     * Data specific to POI Terminal in sale system
     */
    public String SaleToPOIData;

    /**
     * Data specific to internal systems
     */
    public String SaleToAcquirerData;

    /**
     * Cashier Terminal ID fields
     */
    public TransactionIdentificationType SaleTransactionID;

    /**
     * Shift number
     */
    public String ShiftNumber;

    /**
     * Sale Terminal Parameters.
     */
    public SaleTerminalData SaleTerminalData;

    /**
     * Set of data representing token request
     */
    public _vf_TokenRequest[] _vf_TokenRequest;
}
