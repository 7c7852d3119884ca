/*
 * Pairs a PaymentInstrumentType with detail objects for card, check, mobile, stored-value and
 * alternative payment. No code here ties the detail that is set to the type.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class PaymentInstrumentData implements Serializable {
    public CardData CardData;
    public CheckData CheckData;
    public MobileData MobileData;
    public PaymentInstrumentType PaymentInstrumentType;
    public StoredValueAccountID StoredValueAccountID;
    public _vf_AlternativePaymentData _vf_AlternativePaymentData;
}
