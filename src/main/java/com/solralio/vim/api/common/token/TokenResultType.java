/*
 * Overall outcome of a TokenResponse; Failure also requires an error code.
 */
package com.solralio.vim.api.common.token;

public enum TokenResultType {
    Success,
    Failure
}
