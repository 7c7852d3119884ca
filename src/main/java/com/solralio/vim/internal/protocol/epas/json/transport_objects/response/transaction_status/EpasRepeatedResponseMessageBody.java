/*
 * Has one field for each response kind that can be repeated: payment, reversal, card acquisition,
 * stored value, loyalty and card reader APDU. No code in the class chooses among them, and any
 * field left unset stays null.
 */
package com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;

import java.io.Serializable;

public class EpasRepeatedResponseMessageBody implements Serializable {

	public EpasPaymentResponse PaymentResponse;
	public EpasReversalResponse ReversalResponse;
	public CardAcquisitionResponse CardAcquisitionResponse;
	public StoredValueResponse StoredValueResponse;
	public LoyaltyResponse LoyaltyResponse;
	public CardReaderAPDUResponse CardReaderAPDUResponse;

}
