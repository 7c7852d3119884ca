/*
 * Bundles display content choices next to an OutputFormat value: a barcode, an OutputText array,
 * an XHTML string, PredefinedContent or a signature wrapper. Fields left unset stay null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;

import java.io.Serializable;

public class OutputContent implements Serializable {
    public OutputBarcode OutputBarcode;
    public OutputFormat OutputFormat;
    public OutputText[] OutputText;
    public String OutputXHTML;
    public PredefinedContent PredefinedContent;
    public _vf_OutputSignature _vf_OutputSignature;
}
