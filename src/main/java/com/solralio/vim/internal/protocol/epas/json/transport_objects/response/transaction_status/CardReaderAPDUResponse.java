/*
 * Data holder for a card reader APDU reply: the common Response plus the card status words and
 * APDU data, both as strings.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;

import java.io.Serializable;

public class CardReaderAPDUResponse implements Serializable {

	public Response Response;
	public String CardStatusWords;
	public String APDUData;

}
