/*
 * Payment body: the payment transaction, sale data, payment data and any loyalty entries, all
 * built from common epas types.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentTransaction;

import java.io.Serializable;

public class NexoPaymentRequest implements Serializable {
    public PaymentTransaction PaymentTransaction;
    public SaleData SaleData;
    /**
     * The array may hold several loyalty entries, or stay null when none are set.
     */
    public LoyaltyData[] LoyaltyData;
    public PaymentData PaymentData;
}
