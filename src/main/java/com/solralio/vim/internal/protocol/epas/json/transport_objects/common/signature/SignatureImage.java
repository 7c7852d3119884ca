/*
 * Pairs the name of a signature image's format with its image data, both kept as strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class SignatureImage implements Serializable
{
    public String ImageFormat;
    public String ImageData;
}
