/*
 * Identifies a stored-value account by StoredValueID, with provider, owner, an expiry string,
 * account type, entry mode and identification type. Every field is nullable.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data;

import java.io.Serializable;

public class StoredValueAccountID implements Serializable {
    public EntryMode EntryMode;
    public String ExpiryDate;
    public IdentificationType IdentificationType;
    public String OwnerName;
    public StoredValueAccountType StoredValueAccountType;
    public String StoredValueID;
    public String StoredValueProvider;
}
