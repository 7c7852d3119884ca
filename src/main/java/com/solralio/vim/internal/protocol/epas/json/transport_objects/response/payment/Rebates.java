package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import java.io.Serializable;

/**
 * This class has the attributes of Rebate
 */
public class Rebates implements Serializable
{
    /**Sale Item with rebate */
    public SaleItemRebate[] SaleItemRebate;

    /**Rebate label */
    public String RebateLabel;

    /**Total Rebate amount */
    public String TotalRebate;

}
