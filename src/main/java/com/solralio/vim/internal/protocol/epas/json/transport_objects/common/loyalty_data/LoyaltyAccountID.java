/*
 * Identifies a loyalty account by its LoyaltyID string, plus entry mode, identification type and
 * identification support. EntryMode and IdentificationType come from the payment instrument
 * package, so changing those enums also changes the values this class can hold.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.IdentificationSupport;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.EntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.IdentificationType;

import java.io.Serializable;

public class LoyaltyAccountID implements Serializable {
    public EntryMode EntryMode;
    public IdentificationSupport IdentificationSupport;
    public IdentificationType IdentificationType;
    public String LoyaltyID;
}
