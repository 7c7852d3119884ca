/*
 * Conditions on a payment: allowed acquirers and brands, forced entry modes, online or offline
 * forcing, debit preference, customer language, merchant category code, loyalty handling and extra
 * approval screen outputs.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.ForceEntryMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.LoyaltyHandling;

import java.io.Serializable;

public class TransactionConditions implements Serializable {
    public String[] AcquirerID;
    public ForceEntryMode[] ForceEntryMode;
    public Boolean ForceOnlineFlag;
    public Boolean DebitPreferredFlag;
    public String CustomerLanguage;
    public String MerchantCategoryCode;
    public String[] AllowedLoyaltyBrand;
    public String[] AllowedPaymentBrand;
    public LoyaltyHandling LoyaltyHandling;
    /**
     * Adds DisplayOutput entries to the approval screen through _vf_ApprovalScreenAdditions.
     */
    public _vf_ApprovalScreenAdditions _vf_ApprovalScreenAdditions;
    public Boolean _vf_ForceOfflineFlag;
}
