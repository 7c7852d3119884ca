package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.loyalty_data.LoyaltyUnit;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;

import java.io.Serializable;

/**
 * This class has the attributes of Total related to transactions
 */
public class TransactionTotals implements Serializable
{
    /**
     * ID of the acquirer
     */
    public String AcquirerID;
    /**
     * Card brand associated to transaction
     */
    public String CardBrand;
    /**
     * Error condition if any
     */
    public ErrorCondition ErrorCondition;
    /**
     * Reconciliation ID of the transaction
     */
    public String HostReconciliationID;
    /**
     * Loyalty currency associated to the transaction
     */
    public String LoyaltyCurrency;
    /**
     * List of loyalty type total associated with transaction
     */
    public LoyaltyTotals[] LoyaltyTotals;
    /**
     * Loyalty unit information
     */
    public LoyaltyUnit LoyaltyUnit;
    /**
     * ID of operator
     */
    public String OperatorID;
    /**
     * ID of POI
     */
    public String POIID;
    /**
     * Currency of payment of this transaction
     */
    public String PaymentCurrency;
    /**
     * Type of instrument used for payment
     */
    public PaymentInstrumentType PaymentInstrumentType;
    /**
     * List of payment type total associated with transaction
     */
    public PaymentTotals[] PaymentTotals;
    /**
     * ID of sale in which transaction occurred
     */
    public String SaleID;
    /**
     * Shift number in which transaction occurred
     */
    public String ShiftNumber;
    /**
     * Total Group ID of transaction
     */
    public String TotalsGroupID;

}
