/*
 * Carries the details of one completed payment as public fields: its type, the instrument, the
 * amounts, the authentication methods used, the acquirer data and two yes/no flags.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.PaymentInstrumentData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.PaymentType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AmountsResp;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.AuthenticationMethod;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentAcquirerData;

import java.io.Serializable;

public class NexoPaymentResult implements Serializable {
    public PaymentType PaymentType;
    public PaymentInstrumentData PaymentInstrumentData;
    public AmountsResp AmountsResp;
    public AuthenticationMethod[] AuthenticationMethod;
    public PaymentAcquirerData PaymentAcquirerData;
    /**
     * Boxed Boolean rather than boolean, so a flag that was never set stays null and can be told
     * apart from an explicit false.
     */
    public Boolean OnlineFlag;
    public Boolean MerchantOverrideFlag;
}
