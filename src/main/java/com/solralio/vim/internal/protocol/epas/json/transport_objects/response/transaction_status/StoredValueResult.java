/*
 * Describes one stored value operation: its StoredValueTransactionType, product codes, a
 * BigDecimal item amount with a separate currency string, the account status and a host
 * transaction ID.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import java.io.Serializable;
import java.math.BigDecimal;

public class StoredValueResult implements Serializable {

	public StoredValueTransactionType StoredValueTransactionType;
	public String EanUpc;
	public String ProductCode;
	public BigDecimal ItemAmount;
	public String Currency;
	public StoredValueAccountStatus StoredValueAccountStatus;
	public String HostTransactionID;

}
