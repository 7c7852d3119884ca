package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyAccountID;

import java.io.Serializable;

/**
 * This class has the attributes of Loyalty Account details
 */
public class LoyaltyAccount implements Serializable
{
    /**
     * Loyalty Account ID
     */
    public LoyaltyAccountID LoyaltyAccountID;
    /**
     * Brand associated  with loyalty
     */
    public String LoyaltyBrand;
}
