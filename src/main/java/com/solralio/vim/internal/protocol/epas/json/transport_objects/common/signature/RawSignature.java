/*
 * Raw signature data, made of the capture area size plus an array of sampled points.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class RawSignature implements Serializable
{
    public AreaSize AreaSize;
    public SignaturePoint[] SignaturePoint;
}
