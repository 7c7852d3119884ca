/*
 * Holds the result of a card acquisition as plain public fields with no methods, so code that
 * builds or reads it sets and reads the fields directly. It nests the shared Response status
 * object together with the POI data, the payment instrument data and the sale data, plus arrays of
 * loyalty accounts, payment brands and token entries.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyAccount;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;

import java.io.Serializable;

public class CardAcquisitionResponse
        implements Serializable {

    public Response Response;

    public LoyaltyAccount[] LoyaltyAccount;

    public POIData POIData;

    public PaymentInstrumentData PaymentInstrumentData;

    /**
     * Brand names are kept as free strings rather than enum constants, so any value can be stored
     * here.
     */
    public String[] PaymentBrand;

    public SaleData SaleData;

    public _vf_Token[] _vf_Token;

    public _vf_TokenResponse[] _vf_TokenResponse;
}
