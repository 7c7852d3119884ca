/*
 * Outcomes of a token enrolment, carried by Token's enrolmentStatus field.
 */
package com.solralio.vim.api.common.token;

public enum EnrolmentStatusType {

    EnrolmentOccurred,
    AlreadyEnrolled,
    RejectedByCardholder,
    RejectedByProvider,

    FailedByProvider
}
