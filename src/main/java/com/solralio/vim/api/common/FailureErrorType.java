package com.solralio.vim.api.common;

/**
 * list of possible reasons for authorization failure.
 *
 */
public enum FailureErrorType {

    /**
     * Message format error.
     */
    MessageFormat,

    /**
     * Logged out.
     */
    LoggedOut,

    /**
     * Indicates that processing is temporarily unavailable, or there is an unknown error.
     */
    UnavailableService,

    /**
     * Busy and unable to handle a payment.
     */
    Busy,

    /**
     * Temporarily unavailable.
     */
    TemporaryUnavailable,

    /**
     * Operation not allowed.
     */
    NotAllowed,

    /**
     * Payment session was canceled.
     */
    Cancel,

    /**
     * Payment session was aborted.
     */
    Aborted,

    /**
     * Not found.
     */
    NotFound,

    /**
     * Invalid card.
     */
    InvalidCard,

    /**
     * Wrong PIN.
     */
    WrongPIN,

    /**
     * Payment restriction.
     */
    PaymentRestriction,

    /**
     * Host unreachable.
     */
    UnreachableHost,

    /**
     * Refusal.
     */
    Refusal,

    /**
     * Another operation is in progress.
     */
    InProgress
}
