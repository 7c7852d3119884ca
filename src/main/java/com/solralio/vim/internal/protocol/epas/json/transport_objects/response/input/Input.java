/*
 * One captured input. The boxed and reference fields stay null when unset, so a reader can check
 * which of confirmation, text, digits, menu number, function key, barcode or signature is present.
 * InputCommand is the request-side type carried back in the reply.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.barcode.OutputBarcode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.signature._vf_Signature;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;

import java.io.Serializable;

public class Input
        implements Serializable {

    public Boolean ConfirmedFlag;

    public String TextInput;

    public String DigitInput;

    public Integer MenuEntryNumber;

    public String FunctionKey;

    public OutputBarcode OutputBarcode;

    public InputCommand InputCommand;

    public _vf_Signature _vf_Signature;
}
