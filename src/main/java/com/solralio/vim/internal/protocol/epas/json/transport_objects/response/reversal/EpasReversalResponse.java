/*
 * Holds the outcome of a reversal as public fields with no logic: the reversed amount as a
 * BigDecimal, the receipts, the acquirer transaction IDs, the common Response, and the sale and
 * POI data. EpasRepeatedResponseMessageBody embeds it as ReversalResponse.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.PaymentReceipt;

import java.io.Serializable;
import java.math.BigDecimal;

public class EpasReversalResponse implements Serializable {

	public BigDecimal ReversedAmount;
	public PaymentReceipt[] PaymentReceipt;
	public _vf_ReversalAcquirerData _vf_ReversalAcquirerData;
	public Response Response;
	public SaleData SaleData;
	public POIData POIData;
}
