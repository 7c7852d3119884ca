/*
 * One sampled signature point, with its X and Y coordinates kept as strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class SignaturePoint implements Serializable
{
    public String X;
    public String Y;
}
