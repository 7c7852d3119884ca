/*
 * Abort request payload: a free-text reason string, a MessageReference taken from the transaction
 * status package, and a DisplayOutput, all public fields with no checks.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.request.abort;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.MessageReference;

import java.io.Serializable;

public class AbortRequest implements Serializable
{
    public String AbortReason;
    public MessageReference MessageReference;
    public DisplayOutput DisplayOutput;
}
