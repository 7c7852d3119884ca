/*
 * Outcomes of a token enrolment attempt, from success through to rejection or failure.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum EnrolmentStatus
{
    EnrolmentOccurred,
    AlreadyEnrolled,
    RejectedByCardholder,
    RejectedByProvider,
    FailedByProvider;
}
