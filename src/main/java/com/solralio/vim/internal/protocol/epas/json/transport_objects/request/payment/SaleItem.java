/*
 * One line of the sale: item ID, product and EAN/UPC codes, tax code, unit, quantity, unit price,
 * item amount, extra info, channel and paid or unpaid status.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import java.io.Serializable;
import java.math.BigDecimal;

public class SaleItem implements Serializable {
    public Integer ItemID;
    public String ProductCode;
    public _vf_ItemStatus _vf_ItemStatus;
    public String EanUpc;
    public String TaxCode;
    public UnitOfMeasure UnitOfMeasure;
    public BigDecimal Quantity;
    public BigDecimal UnitPrice;
    public BigDecimal ItemAmount;
    public String AdditionalProductInfo;
    public String SaleChannel;
}
