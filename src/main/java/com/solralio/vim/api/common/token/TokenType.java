/*
 * Token scopes, Transaction or Customer, required by both Token and TokenRequest.
 */
package com.solralio.vim.api.common.token;

public enum TokenType {
    Transaction,
    Customer
}
