package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import java.io.Serializable;

/**
 * This class has the attributes of currency conversion
 */
public class CurrencyConversion implements Serializable
{
    /**
     * Converted amount details are found under this
     */
    public ConvertedAmount ConvertedAmount;
    /**
     * Declaration associated to the currency conversion
     */
    public String Declaration;
}
