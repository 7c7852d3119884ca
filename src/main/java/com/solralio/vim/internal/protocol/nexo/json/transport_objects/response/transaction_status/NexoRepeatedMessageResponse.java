/*
 * Pairs a message header with the body of a repeated reply, the shape carried inside a transaction
 * status answer.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;

import java.io.Serializable;

public class NexoRepeatedMessageResponse implements Serializable {

    public MessageHeader MessageHeader;
    public NexoRepeatedResponseMessageBody RepeatedResponseMessageBody;
}
