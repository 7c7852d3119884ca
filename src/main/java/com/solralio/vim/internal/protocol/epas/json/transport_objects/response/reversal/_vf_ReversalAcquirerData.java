/*
 * Holds two acquirer transaction identifiers, AcquirerTransactionID and
 * OriginalAcquirerTransactionID; EpasReversalResponse carries one instance of it.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;

import java.io.Serializable;

public class _vf_ReversalAcquirerData implements Serializable {

	public TransactionIdentificationType AcquirerTransactionID;
	public TransactionIdentificationType OriginalAcquirerTransactionID;

}
