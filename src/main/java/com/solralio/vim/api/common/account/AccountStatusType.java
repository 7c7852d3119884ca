package com.solralio.vim.api.common.account;

/**
 * Possible Account status.
 *
 */
@SuppressWarnings({"checkstyle:javadocvariable", "checkstyle:javadocmethod"})
public enum AccountStatusType {

    /**
     * Account is open for purchases.
     */
    Open,

    /**
     * Account is locked.
     */
    Locked,

    /**
     * Account is closed and can't be used.
     */
    Closed

}
