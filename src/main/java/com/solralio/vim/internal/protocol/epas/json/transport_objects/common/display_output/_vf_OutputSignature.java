/*
 * Wraps one _vf_Signature, which Gson's default naming writes as an object keyed _vf_Signature.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature._vf_Signature;

import java.io.Serializable;

public class _vf_OutputSignature implements Serializable {
    public _vf_Signature _vf_Signature;
}
