package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.OutputContent;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.DocumentQualifier;

import java.io.Serializable;

/**
 * This class has the attributes of Receipt received for payment
 */
public class PaymentReceipt implements Serializable
{
    /**
     * Output details of Qualifier
     */
    public DocumentQualifier DocumentQualifier;
    /**
     * Flag for integrated print
     */
    public Boolean IntegratedPrintFlag;
    /**
     * Output details associated with qualifier
     */
    public OutputContent OutputContent;
    /**
     * Flag for requirement of Signature in Payment
     */
    public Boolean RequiredSignatureFlag;
}
