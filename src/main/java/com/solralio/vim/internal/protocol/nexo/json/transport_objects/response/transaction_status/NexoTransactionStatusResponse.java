/*
 * Answers a transaction status query with a result, a reference to the message asked about, and
 * the repeated reply to that message, which may be null.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class NexoTransactionStatusResponse implements Serializable {

    public Response Response;
    public MessageReference MessageReference;
    public NexoRepeatedMessageResponse RepeatedMessageResponse;
}
