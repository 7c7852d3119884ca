/*
 * Card details (an Integer country code, EntryMode, MaskedPAN and PaymentBrand), with the PAN,
 * expiry and track values kept apart in SensitiveCardData.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class CardData implements Serializable {
    public Integer CardCountryCode;
    public EntryMode EntryMode;
    public String MaskedPAN;
    public String PaymentBrand;
    public SensitiveCardData SensitiveCardData;
}
