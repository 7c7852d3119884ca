/*
 * Identifies the payment account for a balance inquiry through a card acquisition reference, an
 * account type and payment instrument data.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;

import java.io.Serializable;

public class PaymentAccountReq implements Serializable {
    public TransactionIdentificationType CardAcquisitionReference;
    /**
     * Null when unset, which is not the same as AccountType.Default.
     */
    public AccountType AccountType;
    public PaymentInstrumentData PaymentInstrumentData;
}
