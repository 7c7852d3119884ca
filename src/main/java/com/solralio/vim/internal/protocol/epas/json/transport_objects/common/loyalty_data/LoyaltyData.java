/*
 * Combines a LoyaltyAccountID and a LoyaltyAmount with a CardAcquisitionReference. That reference
 * uses the shared TransactionIdentificationType rather than a loyalty-specific class.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class LoyaltyData implements Serializable {
    public TransactionIdentificationType CardAcquisitionReference;
    public LoyaltyAccountID LoyaltyAccountID;
    public LoyaltyAmount LoyaltyAmount;
}
