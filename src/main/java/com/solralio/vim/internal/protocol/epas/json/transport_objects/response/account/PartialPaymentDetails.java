/*
 * Partial payment detail: an exact BigDecimal requested amount plus an array of SaleItem taken
 * from the payment request package.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.SaleItem;

import java.io.Serializable;
import java.math.BigDecimal;

public class PartialPaymentDetails implements Serializable {
    public BigDecimal RequestedAmount;
    public SaleItem[] SaleItem;
}
