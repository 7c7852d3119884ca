/*
 * Holds the body of a repeated reply, which can carry a payment, card acquisition or reversal
 * response.
 */
package com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import java.io.Serializable;

public class NexoRepeatedResponseMessageBody implements Serializable {
    /**
     * Nothing here limits how many of the three fields are set, so a reader has to check each one
     * for null to see which are present.
     */
    public NexoPaymentResponse PaymentResponse;
    public CardAcquisitionResponse CardAcquisitionResponse;
    public NexoReversalResponse ReversalResponse;
}
