/*
 * Lists the error conditions that the shared Response status can carry in its ErrorCondition
 * field; it has only these constants.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common;

public enum ErrorCondition {
    Aborted,
    Busy,
    Cancel,
    DeviceOut,
    InsertedCard,
    InProgress,
    LoggedOut,
    MessageFormat,
    NotAllowed,
    NotFound,
    PaymentRestriction,
    Refusal,
    UnavailableDevice,
    UnavailableService,
    InvalidCard,
    UnreachableHost,
    WrongPIN
}
