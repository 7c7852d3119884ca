package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

import java.io.Serializable;

/**
 * Used for filtering accounts list. If account search criteria are not supplied
 * all available & open accounts should be returned.
 */
public class AccountSearchCriteria implements Serializable {

    /**
     * Allows for filtering of account list on status. By default all available
     * and open accounts can be returned
     */
    public AccountStatus[] AccountStatus;

    /**
     * Identification of the operator who created the merchant list
     */
    public String OperatorID;
}
