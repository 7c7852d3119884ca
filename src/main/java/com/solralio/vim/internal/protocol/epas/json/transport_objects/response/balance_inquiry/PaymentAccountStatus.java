/*
 * Payment account balance: acquirer data and instrument data, both from other packages, plus the
 * current balance and its currency string.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentAcquirerData;

import java.io.Serializable;
import java.math.BigDecimal;

public class PaymentAccountStatus implements Serializable {
    public PaymentAcquirerData PaymentAcquirerData;
    public PaymentInstrumentData PaymentInstrumentData;
    /**
     * BigDecimal keeps the balance exact, and null means no balance was set.
     */
    public BigDecimal CurrentBalance;
    public String Currency;
}
