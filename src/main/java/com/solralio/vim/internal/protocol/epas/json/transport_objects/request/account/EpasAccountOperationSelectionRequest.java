package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account;

import java.io.Serializable;

/* The AccountOperationSelectionRequest allows to determine which account operations may or must be performed on one or more Sale Accounts*/
public class EpasAccountOperationSelectionRequest implements Serializable
{
    public EpasAccountDetails      AccountDetails;    //Details of the accounts and account operations of this transaction up to this point
    /**
     * Can be null when the previous selection request offered no available operations.
     */
    public CurrentAccountOperationResult CurrentAccountOperationResult;    /*POI shall include this field to indicate response of the latest account operation selection request
                                                                                with non-empty available account operations*/

}
