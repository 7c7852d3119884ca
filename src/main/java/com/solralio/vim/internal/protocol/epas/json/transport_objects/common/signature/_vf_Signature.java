/*
 * Bundles a signature's image form and raw point form with a verified flag and a type; no code
 * here ties the type to the form that is filled.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature;

import java.io.Serializable;

public class _vf_Signature implements Serializable
{
    public SignatureImage SignatureImage;
    public RawSignature RawSignature;
    public Boolean SignatureVerified;
    public SignatureType SignatureType;
}
