/*
 * Holds one payment reply as plain public fields with no logic of its own: the result, payment
 * details, receipts, terminal and sale data, loyalty results and token entries, any of which stays
 * null when it was never set.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_Token;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.token._vf_TokenResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;

import java.io.Serializable;

/**
 * Parts that can repeat, such as receipts, token entries and loyalty results, are arrays rather
 * than single objects, so readers must handle null as well as empty arrays.
 */
public class NexoPaymentResponse implements Serializable {
    public Response Response;
    public _vf_Token[] _vf_Token;
    public _vf_TokenResponse[] _vf_TokenResponse;
    public NexoPaymentResult PaymentResult;
    public PaymentReceipt[] PaymentReceipt;
    public POIData POIData;
    public SaleData SaleData;
    public LoyaltyResult[] LoyaltyResult;
}
