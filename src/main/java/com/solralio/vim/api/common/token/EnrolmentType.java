/*
 * Whether enrolment is Allowed or Forbidden, as set on a TokenRequest.
 */
package com.solralio.vim.api.common.token;

public enum EnrolmentType {
    Allowed, Forbidden
}
