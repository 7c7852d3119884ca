package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

/**
 * This class has the attributes of Payment Response
 */
public class EpasPaymentResponse implements Serializable
{
    /**
     * Loyalty result details of transaction
     */
    public LoyaltyResult[] LoyaltyResult;
    /**
     * POI Data of transaction
     */
    public POIData POIData;
    /**
     * Payment result details of transaction
     */
    public EpasPaymentResult PaymentResult;
    /**
     * Response object
     */
    public Response Response;
    /**
     * Sale Data of transaction
     */
    public SaleData SaleData;

    /**
     * Token response entries for the transaction. The field name keeps its leading underscore, so
     * it is the key matched when this object is read from JSON and must not be renamed.
     */
    public _vf_TokenResponse[] _vf_TokenResponse;
    /**
     * Token entries returned with the payment. Like the field above, the name is the JSON key as
     * it stands, and an absent key leaves the array null rather than empty.
     */
    public _vf_Token[] _vf_Token;
}
