/*
 * Loyalty balance: the loyalty account, its current balance as an exact BigDecimal, the loyalty
 * unit, and a currency string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyUnit;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyAccount;

import java.io.Serializable;
import java.math.BigDecimal;

public class LoyaltyAccountStatus implements Serializable {
    public LoyaltyAccount LoyaltyAccount;
    public BigDecimal CurrentBalance;
    public LoyaltyUnit LoyaltyUnit;
    /**
     * A plain String; nothing here checks its format.
     */
    public String Currency;
}
