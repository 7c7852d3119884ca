/*
 * Pairs a stored value account ID with its CurrentValue, kept as a BigDecimal so amounts keep
 * exact decimals; StoredValueResult holds it.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.payment_instrument_data.StoredValueAccountID;

import java.io.Serializable;
import java.math.BigDecimal;

public class StoredValueAccountStatus implements Serializable {

	public StoredValueAccountID StoredValueAccountID;
	public BigDecimal CurrentValue;
}
