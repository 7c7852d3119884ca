/*
 * Common status block reused by the other responses: a Result, an optional ErrorCondition and free
 * text.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common;

import java.io.Serializable;

public class Response implements Serializable {

    public String AdditionalResponse;

    public ErrorCondition ErrorCondition;

    public Result Result;
}
