/*
 * Holds the reply to a reversal as public fields: the result, acquirer data, the amount reversed,
 * receipts and terminal data.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal._vf_ReversalAcquirerData;

import java.io.Serializable;
import java.math.BigDecimal;

public class NexoReversalResponse implements Serializable {

    public Response Response;
    public _vf_ReversalAcquirerData _vf_ReversalAcquirerData;
    /**
     * BigDecimal keeps the amount exact in decimal, free of the binary rounding a double would
     * add; it is null when absent.
     */
    public BigDecimal ReversedAmount;
    public PaymentReceipt[] PaymentReceipt;
    public POIData POIData;
}
