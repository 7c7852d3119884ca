/*
 * Holds the width and height of a signature capture area as two string fields, X and Y.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class AreaSize implements Serializable
{
    public String X;
    public String Y;
}
