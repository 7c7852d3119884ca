/*
 * Payment request grouping the sale data, the transaction with its amounts and conditions, the
 * payment data, and an array of loyalty data entries.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyData;

import java.io.Serializable;

public class EpasPaymentRequest implements Serializable {
    public SaleData SaleData;
    public PaymentTransaction PaymentTransaction;
    public PaymentData PaymentData;
    public LoyaltyData[] LoyaltyData;
}
