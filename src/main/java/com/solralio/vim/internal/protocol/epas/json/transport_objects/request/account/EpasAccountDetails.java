package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.SaleItem;

import java.io.Serializable;

/**
 * Current state of one account within a transaction.
 */
public class EpasAccountDetails implements Serializable
{
    public AccountItem                  AccountItem;
    public SaleItem[]                   SaleItem; /*If an AccountOperation was requested: Basket with the details of the items purchased since the last AccountOperation, and taken into account by it.
                                                     If an AccountClosure was requested: Basket with the details of the items purchased since one account operation if two were performed during the transaction,
                                                     or the most recent purchased during the transaction. That is, the total of the account closing transaction may include more than one successive purchases
                                                     that could be separately documented on different receipts.
                                                     If an AccountOverdraft was requested: Basket with the details of the items purchased in the payment that caused the overdraft on the account.*/
    public EpasAccountOperationResult[] AccountOperationResult; /*List of the results of all the AccountOperations that have already been completed for this transaction, including the current one.
                                                                  Note that for a closure or overdraft this includes the payment that closed the account or caused the overdraft.*/

}
