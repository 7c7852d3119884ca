/*
 * Wraps a repeated response as a MessageHeader plus an EpasRepeatedResponseMessageBody;
 * EpasTransactionStatusResponse carries it as RepeatedMessageResponse.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;

import java.io.Serializable;

public class EpasRepeatedMessageResponse implements Serializable {

	public MessageHeader MessageHeader;
	public EpasRepeatedResponseMessageBody RepeatedResponseMessageBody;

}
