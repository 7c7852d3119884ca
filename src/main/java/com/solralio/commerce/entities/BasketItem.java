package com.solralio.commerce.entities;

import java.math.BigDecimal;

/**
 * An item of a basket.
 */
public abstract class BasketItem extends CpToJson {

    /**
     * Accessors only. Subclasses hold the fields and, through CpToJson, their JSON form.
     */
    public abstract void setBasketItemId(String value);

    public abstract String getBasketItemId();

    public abstract void setSequence(int value);

    public abstract int getSequence();

    public abstract void setDisplayOrder(int value);

    public abstract int getDisplayOrder();

    public abstract void setDisplayLine(String value);

    public abstract String getDisplayLine();

    public abstract void setName(String value);

    public abstract String getName();

    public abstract void setDescription(String value);

    public abstract String getDescription();

    public abstract void setSku(String value);

    public abstract String getSku();

    public abstract void setUpc(String value);

    public abstract String getUpc();

    public abstract void setAmount(BigDecimal value);

    public abstract BigDecimal getAmount();

    public abstract void setTax(BigDecimal value);

    public abstract BigDecimal getTax();

    /**
     * Removed has no setter here, so subclasses decide how it is set.
     */
    public abstract boolean getRemoved();

    public abstract void setAmountTotals(AmountTotals amountTotals);

    public abstract AmountTotals getAmountTotals();
}
