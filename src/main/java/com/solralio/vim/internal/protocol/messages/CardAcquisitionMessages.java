/*
 * Builds outgoing card acquisition requests in two envelope types, Epas and Nexo, from terminal
 * information and card info parameters. Both public builders fill the same two parts through
 * shared helpers: a message header that takes a value from SequenceIdGenerator, and a card
 * acquisition body made of sale data plus a transaction section. Sale data is sent only when the
 * parameters hold an ECR transaction id. Loyalty handling is mapped from the API enum, and an
 * absent or unmapped value becomes null.
 */
package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.common.TransactionId;
import com.solralio.vim.api.common.loyalty.LoyaltyHandlingType;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.ids.SequenceIdGenerator;
import com.solralio.vim.internal.ids.SequenceKind;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.LoyaltyHandling;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.SaleData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.TransactionIdentificationType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionTransaction;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling Card Acquisition messages.
 * Converting an api request to a protocol message (request).
 */
public class CardAcquisitionMessages {

    /**
     * Used only by toLoyaltyHandling, to report a loyalty type that has no mapping.
     */
    private final static Logger logger = LoggerFactory.getLogger(CardAcquisitionMessages.class);

    /**
     * Throwing here blocks instantiation, even through reflection, so every member is used
     * statically.
     */
    private CardAcquisitionMessages() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Neither info nor params is null-checked, so a null argument fails with a
     * NullPointerException while the header is built.
     */
    public static EpasSaleToPOIRequest createEpasRequest(TerminalInformation info, CardInfoParameters params) {

        EpasSaleToPOIRequest r = new EpasSaleToPOIRequest();
        r.MessageHeader = createMessageHeader(info, params);
        r.CardAcquisitionRequest = createCardAcquisition(params);
        return r;
    }

    /**
     * Same content as the Epas builder, so header or body changes belong in the shared helpers and
     * apply to both envelopes.
     */
    public static NexoSaleToPOIRequest createNexoRequest(TerminalInformation info, CardInfoParameters params) {

        NexoSaleToPOIRequest r = new NexoSaleToPOIRequest();
        r.MessageHeader = createMessageHeader(info, params);
        r.CardAcquisitionRequest = createCardAcquisition(params);
        return r;
    }

    private static MessageHeader createMessageHeader(TerminalInformation info, CardInfoParameters params) {

        // One sequence value is requested for each request built, so calling a builder twice draws
        // two values.
        final String SEQ = SequenceIdGenerator.nextSequence( SequenceKind.KIND_TWO );
        // The terminal id comes from the terminal information and the ECR id from the parameters;
        // the category is fixed to CardAcquisition.
        return MessageHeaderFactory.serviceMessageHeader(info.getTerminalId(), params.getEcrId(), SEQ, MessageCategory.CardAcquisition);
    }

    private static CardAcquisitionRequest createCardAcquisition(CardInfoParameters params) {

        CardAcquisitionRequest request = new CardAcquisitionRequest();
        request.SaleData = createSaleData(params);
        request.CardAcquisitionTransaction = createTransaction(params);
        return request;
    }

    private static SaleData createSaleData(CardInfoParameters params) {

        // This id decides whether any sale data is sent at all.
        TransactionId id = params.getEcrTransactionId();

        // Without an id the whole SaleData block is null, so any token requests in the parameters
        // are dropped as well.
        if ( null == id ) {
            return null;
        }

        SaleData data = new SaleData();
        data.SaleTransactionID = new TransactionIdentificationType();
        data.SaleTransactionID.TransactionID = id.getId();
        data.SaleTransactionID.TimeStamp  = id.getTimestamp();
        data._vf_TokenRequest = ProtocolConverter.convertTokenRequests( params.getTokenRequests() );
        return data;
    }

    private static CardAcquisitionTransaction createTransaction(CardInfoParameters params) {

        CardAcquisitionTransaction t = new CardAcquisitionTransaction();
        // Null when the parameters carry no loyalty type or an unmapped one.
        t.LoyaltyHandling = toLoyaltyHandling(params.getLoyaltyHandling());
        // The initial amount is passed through unchanged, with no range check.
        t.TotalAmount = params.getInitialAmount();
        return t;
    }

    private static LoyaltyHandling toLoyaltyHandling( final LoyaltyHandlingType type ) {

        if (type == null) {
            return null;

        } else {
            // The default branch catches any constant other than Forbidden and Allowed.
            switch (type) {
                case Forbidden:
                    return LoyaltyHandling.Forbidden;
                case Allowed:
                    return LoyaltyHandling.Allowed;
                default:
                    // Logging and returning null leaves loyalty handling out of the request
                    // instead of failing the whole build.
                    logger.error("Unknown LoyaltyHandling type: {}", type);
                    return null;
            }
        }
    }
}
