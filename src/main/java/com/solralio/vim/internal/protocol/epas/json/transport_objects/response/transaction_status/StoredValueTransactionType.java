/*
 * Lists the six operation kinds a StoredValueResult can report.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

public enum StoredValueTransactionType {
	Reserve,
	Activate,
	Load,
	Unload,
	Reverse,
	Duplicate
}
