/*
 * A loyalty amount as a BigDecimal value, with an optional Currency and a Point or Monetary
 * LoyaltyUnit.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data;

import java.io.Serializable;
import java.math.BigDecimal;

public class LoyaltyAmount implements Serializable {
    public BigDecimal AmountValue;
    public String Currency;
    public LoyaltyUnit LoyaltyUnit;
}
