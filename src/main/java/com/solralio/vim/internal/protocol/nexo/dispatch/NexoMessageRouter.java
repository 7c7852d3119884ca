/*
 * Parses a raw terminal message into an envelope, filters it, and hands it to a dispatcher.
 * Unparseable or invalid envelopes are logged and dropped. Event requests skip the session checks.
 * Any other message is dropped when no session exists for its SaleID, or when that session's
 * isReady() is true and the message is neither a login response nor a display request. A message
 * that passes goes to a new RequestDispatcher or ResponseDispatcher, built around the session for
 * its SaleID and the shared connection.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.mapping.NexoRequestHolder;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.SessionRegistry;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.messages.TransactionStatusMessageFactory;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.NexoMessageEnvelope;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The router for NEXO messages. It validates a message from the terminal,
 * determines whether it is a request or a response and forwards it to
 * the appropriate dispatcher.
 */
public class NexoMessageRouter {

    private static final Logger LOG = LoggerFactory.getLogger(NexoMessageRouter.class);
    private final EcrResponder connection;
    private final SessionRegistry<NexoRequestHolder> sessions;
    /**
     * Supplies the terminal ID for log lines and is passed on to each ResponseDispatcher.
     */
    private final TransactionStatusMessageFactory terminalIdProvider;
    private final VimApiListener apiListener;

    /**
     * Creates new {@link NexoMessageRouter}.
     *
     * @param apiListener the API listener handed to the request dispatcher.
     */
    public NexoMessageRouter(EcrResponder connection, SessionRegistry<NexoRequestHolder> sessions, TransactionStatusMessageFactory terminalIdProvider, VimApiListener apiListener) {
        this.connection = connection;
        this.sessions = sessions;
        this.terminalIdProvider = terminalIdProvider;
        this.apiListener = apiListener;
    }

    public final void handleMessage(final String message) {
        // A null return is handled like an invalid envelope in the check below.
        NexoMessageEnvelope envelope = NexoMessageEnvelopeConverter.convertJsonToEnvelope(message);

        // Starts true only for a parsed, valid envelope; the session checks can clear it, and it
        // alone decides whether dispatch runs.
        boolean isMessageToBeProcessed = envelope != null && envelope.isValid();

        if (!isMessageToBeProcessed) {
            LOG.error(
                "TerminalId: {}, Received invalid message from terminal. Message: {}",
                this.terminalIdProvider.getTerminalId(),
                ByteUtils.escapeNonPrintable(message)
            );
        } else {
            // Only requests can be events, so every response goes through the SaleID checks below.
            boolean isEvent = envelope.isRequest() && envelope.getRequest().MessageHeader.MessageCategory == MessageCategory.Event;

            if (!isEvent) {
                String ecrId;
                if (envelope.isRequest()) {
                    ecrId = envelope.getRequest().MessageHeader.SaleID;
                } else {
                    ecrId = envelope.getResponse().MessageHeader.SaleID;
                }

                // Without this check, the getOrCreate call below would run for any SaleID the
                // terminal sends.
                if (!sessions.hasSession(ecrId)) {
                    LOG.error("TerminalId: {}, Discarding message from terminal with unknown EcrId: '{}'. Message: {}",
                        this.terminalIdProvider.getTerminalId(), ecrId, message);
                    isMessageToBeProcessed = false;
                } else {
                    NexoRequestHolder dialogue = sessions.getOrCreate(ecrId);

                    boolean ecrLoggedAnd = dialogue.isReady();
                    boolean isLogonResponse = envelope.isResponse() && envelope.getResponse().LoginResponse != null;
                    boolean isEventNotifyRequest = envelope.isRequest() && envelope.getRequest().DisplayRequest != null;

                    // Example: with isReady() true, a login response or a display request still
                    // passes and anything else is dropped; with isReady() false, nothing is
                    // dropped here.
                    boolean ignoreMessage = ecrLoggedAnd && !isLogonResponse && !isEventNotifyRequest;

                    if (ignoreMessage) {
                        LOG.error(
                            "TerminalId: {}, Discarding message from terminal because ECR '{}' is logged out. Message: {}",
                            this.terminalIdProvider.getTerminalId(),
                            ecrId,
                            message
                        );
                        isMessageToBeProcessed = false;
                    }
                }
            }

            // A new dispatcher is built for each message; for events, this getOrCreate is the
            // first session lookup, since events bypassed hasSession.
            if (isMessageToBeProcessed) {
                // process the message
                if (envelope.isRequest()) {
                    NexoSaleToPOIRequest request = envelope.getRequest();
                    String ecrId = request.MessageHeader.SaleID;
                    RequestDispatcher dispatcher = new RequestDispatcher(sessions.getOrCreate(ecrId), this.connection, this.apiListener);
                    dispatcher.dispatchRequest(request);
                } else if (envelope.isResponse()) {
                    NexoSaleToPOIResponse response = envelope.getResponse();
                    String ecrId = response.MessageHeader.SaleID;
                    ResponseDispatcher dispatcher = new ResponseDispatcher(sessions.getOrCreate(ecrId), this.terminalIdProvider, this.connection);
                    dispatcher.dispatchResponse(response);
                }
            }
        }
    }
}
