package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyAmount;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class has the attributes of Result of Loyalty extra points/units
 */
public class LoyaltyResult implements Serializable
{
    /**
     * Current balance associated with this loyalty account
     */
    public BigDecimal CurrentBalance;
    /**Loyalty Account details */
    public LoyaltyAccount LoyaltyAccount;
    /**Loyalty acquirer details */
    public LoyaltyAcquirerData LoyaltyAcquirerData;
    /**
     * Amount of loyalty
     */
    public LoyaltyAmount LoyaltyAmount;
    /**
     * Loyalty rebate information
     */
    public Rebates Rebates;

}
