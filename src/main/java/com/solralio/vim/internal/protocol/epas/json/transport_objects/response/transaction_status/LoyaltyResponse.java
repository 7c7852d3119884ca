/*
 * Data holder for a loyalty reply, held by EpasRepeatedResponseMessageBody. It carries the common
 * Response, a LoyaltyResult taken from the payment response package, and the same SaleData and
 * POIData that the reversal response carries.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.LoyaltyResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.POIData;

import java.io.Serializable;

public class LoyaltyResponse implements Serializable {

	public Response Response;
	public LoyaltyResult LoyaltyResult;
	public SaleData SaleData;
	public POIData POIData;
}
