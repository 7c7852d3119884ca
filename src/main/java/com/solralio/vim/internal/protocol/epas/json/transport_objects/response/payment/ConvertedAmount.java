package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class has the attributes of converted amount associated with
 * a currency when a currency conversion occurs in a transaction.
 */
public class ConvertedAmount implements Serializable
{
    /**
     * This is the converted amount associated to the currency
     * used during the currency conversion.
     */
    public BigDecimal AmountValue;
    /**
     * This is the currency code of the converted amount.
     */
    public String Currency;
    /**
     * This is the foreign amount.
     */
    public BigDecimal ForeignAmount;
}
