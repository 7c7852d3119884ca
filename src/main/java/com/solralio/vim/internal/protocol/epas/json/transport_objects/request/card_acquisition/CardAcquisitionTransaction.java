/*
 * Settings for a card acquisition: total amount, allowed loyalty and payment brands, loyalty
 * handling, a customer selection flag and forced entry modes.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.ForceEntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.LoyaltyHandling;

import java.io.Serializable;
import java.math.BigDecimal;

public class CardAcquisitionTransaction implements Serializable {
    /**
     * BigDecimal keeps the amount exact, so 10.10 stays 10.10 rather than a binary fraction.
     */
    public BigDecimal TotalAmount;
    public String[] AllowedLoyaltyBrand;
    public String[] AllowedPaymentBrand;
    public LoyaltyHandling LoyaltyHandling;
    /**
     * Boxed Boolean, so null leaves the flag unset rather than false.
     */
    public Boolean ForceCustomerSelectionFlag;
    public ForceEntryMode[] ForceEntryMode;
}
