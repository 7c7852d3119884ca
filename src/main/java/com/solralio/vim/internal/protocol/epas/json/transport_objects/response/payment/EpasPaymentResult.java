package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;

import java.io.Serializable;

/**
 * This class has the attributes of Payment result
 */
public class EpasPaymentResult implements Serializable
{

    /**
     * Products allowed for this payment, as plain strings. The array is null when the response
     * carries no such list, so callers must check before iterating.
     */
    public String[] AllowedProduct;
    /**
     * Response amount details of transaction
     */
    public AmountsResp AmountsResp;
    /**
     * Authentication method details
     */
    public AuthenticationMethod AuthenticationMethod;
    /**
     * Conversion rates details of transaction
     */
    public CurrencyConversion[] CurrencyConversion;
    /**
     * Language used by customer
     */
    public String CustomerLanguage;
    /**
     * Merchant overriding
     */
    public Boolean MerchantOverrideFlag;
    /**
     * Online Flag
     */
    public Boolean OnlineFlag;
    /**
     * Payment acquirer data details of transaction
     */
    public PaymentAcquirerData PaymentAcquirerData;
    /**
     * Payment instrument data details of transaction
     */
    public PaymentInstrumentData PaymentInstrumentData;
    /**
     * Receipts produced for the payment, one entry per document qualifier. Each entry may ask for
     * integrated printing or a signature, and the array stays null when no receipt is sent.
     */
    public PaymentReceipt[] PaymentReceipt;
    /**
     * Payment type details of transaction
     */
    public PaymentType PaymentType;
}
