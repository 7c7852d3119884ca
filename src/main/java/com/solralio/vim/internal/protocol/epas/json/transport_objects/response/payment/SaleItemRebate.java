package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.UnitOfMeasure;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * This class has the attributes of Rebate for SaleItems
 */
public class SaleItemRebate implements Serializable
{
    /**
     * Total amount of the item
     */
    public BigDecimal ItemAmount;
    /**
     * ID of the item associated to rebate
     */
    public int ItemID;
    /**
     * Product code associated to the item
     */
    public String ProductCode;
    /**
     * Quantity of items having rebate
     */
    public BigDecimal Quantity;
    /**
     * Rebate label
     */
    public String RebateLabel;
    /**
     * Unit of measure
     */
    public UnitOfMeasure UnitOfMeasure;
}
