/*
 * A two-valued flag saying whether token enrolment is allowed or forbidden.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token;

public enum Enrolment
{
    Allowed,
    Forbidden;
}
