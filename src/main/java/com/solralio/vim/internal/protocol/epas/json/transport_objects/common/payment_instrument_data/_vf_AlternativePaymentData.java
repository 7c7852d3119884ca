/*
 * Alternative payment details: a brand string, an EntryMode and a ProviderTransactionID typed as
 * the shared TransactionIdentificationType, which LoyaltyData also uses.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class _vf_AlternativePaymentData implements Serializable {
    public String AlternativePaymentBrand;
    public EntryMode EntryMode;
    public TransactionIdentificationType ProviderTransactionID;
}
