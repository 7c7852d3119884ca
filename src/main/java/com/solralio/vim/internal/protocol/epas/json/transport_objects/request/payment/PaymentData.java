/*
 * How a payment is made: the payment type, a card acquisition reference, payment instrument data
 * and a split payment flag.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;

import java.io.Serializable;

public class PaymentData implements Serializable {
    public TransactionIdentificationType CardAcquisitionReference;
    public PaymentInstrumentData PaymentInstrumentData;
    /**
     * Null leaves the type unset, which is not the same as PaymentType.Normal.
     */
    public PaymentType PaymentType;
    public Boolean SplitPaymentFlag;
}
