package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import java.io.Serializable;

/**
 * Wraps the candidate accounts.
 */
public class AccountSelectionRequest implements Serializable
{
    public AccountItem[] AccountItem; //List of all the Sale Accounts to consider for this transaction.
}
