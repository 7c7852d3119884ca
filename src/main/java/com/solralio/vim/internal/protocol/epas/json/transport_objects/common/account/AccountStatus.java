package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.account;

/**
 * It allows to define the status of one account.
 * <ul>
 * <li>Account can be used for operations.</li>
 * <li>Account is locked - it is no longer possible to add any purchase to it.</li>
 * <li>Account is locked & paid.</li>
 * </ul>
 */
public enum AccountStatus {
    /**
     * Account can be used for operations.
     */
    Open,
    /**
     * Account is locked - it is no longer possible to add any purchase to it.
     */
    Locked,
    /**
     * Account is locked & paid.
     */
    Closed;
}
