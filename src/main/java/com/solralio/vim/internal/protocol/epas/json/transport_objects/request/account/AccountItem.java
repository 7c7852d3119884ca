package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.AccountStatus;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account.SaleAccountID;

import java.io.Serializable;
import java.math.BigDecimal;

/*The AccountItem is used to identify and govern operations on the Sale Accounts to be used in a transaction*/
public class AccountItem implements Serializable
{
    public SaleAccountID SaleAccountID;    //Identifier of the account.
    public String OperatorID;              //Identifier of the operator.
    public String AccountLockedBy;         //Sale identifier of the POI that this Sale Account is locked to.
    public AccountStatus AccountStatus;
    /**
     * BigDecimal keeps exact decimal amounts, so do not convert to double.
     */
    public BigDecimal TotalAmount;         //The value of the initial amount loaded onto the account
    public BigDecimal RemainingAmount;     //The remaining amount on the account
    /**
     * TotalAmount and RemainingAmount are both in this currency.
     */
    public String Currency;                //The ISO 4217 currency code
}
