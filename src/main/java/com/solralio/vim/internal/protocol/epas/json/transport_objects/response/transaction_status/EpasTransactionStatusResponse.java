/*
 * Bundles the common Response, an EpasRepeatedMessageResponse wrapping an earlier response body,
 * and a MessageReference whose type comes from the request side's transaction_status package.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class EpasTransactionStatusResponse implements Serializable {

	public Response Response;
	public EpasRepeatedMessageResponse RepeatedMessageResponse;
	public MessageReference MessageReference;

}
