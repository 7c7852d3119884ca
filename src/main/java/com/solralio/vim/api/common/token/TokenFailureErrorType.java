/*
 * Failure reasons a TokenResponse carries when its result is Failure.
 */
package com.solralio.vim.api.common.token;

public enum TokenFailureErrorType {
    NotFound,
    UnreachableHost,
    Refusal,
    NotAllowed,
    MessageFormat,
    RetrievalFailed
}
