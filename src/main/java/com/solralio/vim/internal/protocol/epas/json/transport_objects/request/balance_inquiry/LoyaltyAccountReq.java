/*
 * Identifies a loyalty account for a balance inquiry through a card acquisition reference and a
 * loyalty account ID, and both fields start as null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyAccountID;

import java.io.Serializable;

public class LoyaltyAccountReq implements Serializable {
    public TransactionIdentificationType CardAcquisitionReference;
    public LoyaltyAccountID LoyaltyAccountID;
}
