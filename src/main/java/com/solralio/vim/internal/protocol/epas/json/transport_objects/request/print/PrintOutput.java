/*
 * Describes one print job: its document kind, response mode, an optional signature with its flag,
 * the output content, and an integrated-print flag.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;

import java.io.Serializable;

public class PrintOutput implements Serializable {
    public DocumentQualifier DocumentQualifier;
    public ResponseMode ResponseMode;
    public String OutputSignature;
    /**
     * A boxed Boolean, so null (unset) stays distinct from false.
     */
    public Boolean RequiredSignatureFlag;
    public OutputContent OutputContent;
    public Boolean IntegratedPrintFlag;
}
