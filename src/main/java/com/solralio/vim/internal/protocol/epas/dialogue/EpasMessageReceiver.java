/*
 * Parses each raw JSON message from the terminal into an envelope, filters it and routes it to the
 * ECR session named by its SaleID. Messages that fail to parse or validate are logged and dropped.
 * Other non-event messages need a SaleID that already has a session, and while that session
 * reports isReady only login responses and display requests get through. Event requests skip both
 * checks. Accepted requests go to a new SaleRequestHandler and accepted responses go to a new
 * ResponseDispatcher, each bound to that session.
 */
package com.solralio.vim.internal.protocol.epas.dialogue;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.converters.ByteUtils;
import com.solralio.vim.internal.mapping.EpasRequestHolder;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.SessionRegistry;
import com.solralio.vim.internal.protocol.messages.TransactionStatusMessageFactory;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.EpasMessageEnvelope;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles EPAS JSON messages received from terminal.
 */
public class EpasMessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(EpasMessageReceiver.class);

    private final EcrResponder config;
    private final SessionRegistry<EpasRequestHolder> sessions;
    private final TransactionStatusMessageFactory terminal;
    private final VimApiListener apiListener;

    /**
     * Class constructor.
     *
     * @param config Interface for managing communication with terminal.
     * @param sessions Container for dialogue state for each VIM user.
     * @param terminal Provides the terminal identifier.
     * @param apiListener User of VIM.
     */
    public EpasMessageReceiver(
            EcrResponder config, SessionRegistry<EpasRequestHolder> sessions,
            TransactionStatusMessageFactory terminal, VimApiListener apiListener) {
        this.config = config;
        this.sessions = sessions;
        this.terminal = terminal;
        this.apiListener = apiListener;
    }

    /**
     * Handle raw EPAS JSON message received from terminal.
     * The message will be logged only in case of problems so that we don't bloat the log file.
     *
     * @param message String representing EPAS JSON message.
     */
    public final void receive(String message) {
        EpasMessageEnvelope env = EpasMessageEnvelopeConverter.convertJsonToEnvelope(message);
        // A null envelope and one that fails isValid are treated alike; the flag stays false for
        // both, so env is never dereferenced in the block below.
        boolean shouldProcessMessage = env != null && env.isValid();
        if (!shouldProcessMessage) {
            // Only this log escapes non-printable characters, because the payload could not be
            // parsed; the later discard logs print the message as received.
            LOGGER.error("TerminalId: {}, Received invalid message from terminal. Message: {}",
                    terminal.getTerminalId(), ByteUtils.escapeNonPrintable(message));
        } else {
            // Event requests bypass the session checks below, so they are processed even for an
            // ECR id with no registered session.
            boolean isEventMessage = (env.isRequest()
                    && env.getRequest().MessageHeader.MessageCategory == MessageCategory.Event);
            if (!isEventMessage) {
                String ecrId = null;
                if (env.isRequest()) {
                    ecrId = env.getRequest().MessageHeader.SaleID;
                } else {
                    ecrId = env.getResponse().MessageHeader.SaleID;
                }
                // Unknown SaleIDs are discarded here rather than getting a new session.
                if (!sessions.hasSession(ecrId)) {
                    LOGGER.error("TerminalId: {},"
                            + " Discarding message from terminal with unknown EcrId: '{}'. Message: {}",
                            terminal.getTerminalId(), ecrId, message);
                    shouldProcessMessage = false;
                } else {
                    // Reached only after hasSession returned true for this id.
                    EpasRequestHolder ecrTx = sessions.getOrCreate(ecrId);
                    if (ecrTx.isReady()) {
                        // While the session is ready, only a response carrying LoginResponse or a
                        // request carrying DisplayRequest passes. When isReady is false the flag
                        // stays true and any message passes.
                        shouldProcessMessage = (env.isResponse() && env.getResponse().LoginResponse != null)
                                || (env.isRequest() && env.getRequest().DisplayRequest != null);
                        if (!shouldProcessMessage) {
                            LOGGER.error("TerminalId: {}, Discarding message from terminal "
                                    + "because ECR '{}' is logged out. Message: {}",
                                    terminal.getTerminalId(), ecrId, message);
                        }
                    }
                }
            }
        }

        // Runs for valid event requests and for non-event messages that passed both checks.
        if (shouldProcessMessage) {
            String ecrIdentifier = null;
            if (env.isRequest()) {
                EpasSaleToPOIRequest request = env.getRequest();
                ecrIdentifier = request.MessageHeader.SaleID;
                EpasRequestHolder epasRequestDialogue = sessions.getOrCreate(ecrIdentifier);
                // A new handler is built for each message and holds only the session, transport
                // and listener it is given.
                new SaleRequestHandler(epasRequestDialogue, config, apiListener).handle(request);
            } else if (env.isResponse()) {
                EpasSaleToPOIResponse response = env.getResponse();
                ecrIdentifier = response.MessageHeader.SaleID;
                EpasRequestHolder epasResponseDialogue = sessions.getOrCreate(ecrIdentifier);
                new ResponseDispatcher(epasResponseDialogue, terminal, config).handleResponse(response);
            }
        }
    }
}
