/*
 * Reacts to a service dialogue timeout in two stages, tracked by a flag in each instance. On the
 * first call it builds an EPAS abort request from the header of the session's stored request,
 * sends it and registers itself again as a 10-second service timeout. If that timeout also fires,
 * it suspends the session and passes the timeout to the wrapped listener, or only logs when there
 * is no listener.
 */
package com.solralio.vim.internal.protocol.epas.dialogue;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.mapping.EpasRequestHolder;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles timeout of Service dialogue, initiates sending of abort request, according to EPAS protocol.
 */
public class ServiceDialogueTimeoutListener implements TimeoutListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDialogueTimeoutListener.class);

    private final TerminalInformation terminalInfo;
    private final String ecrId;
    private final EpasRequestHolder session;
    private final EcrResponder transport;

    /**
     * Set on the first timeout and never reset, so every later call on this instance takes the
     * final-timeout path.
     */
    private boolean abortSent = false;

    private final TimeoutListener listener;

    /**
     * Class constructor.
     *
     * @param terminalInfo Terminal info information.
     * @param ecrId ECR identifier, used for abort request.
     * @param session Session for dialogue.
     * @param transport Communication with terminal.
     * @param listener Listener that is notified about timeout.
     */
    public ServiceDialogueTimeoutListener(
            TerminalInformation terminalInfo, String ecrId, EpasRequestHolder session,
            EcrResponder transport, TimeoutListener listener) {
        this.terminalInfo = terminalInfo;
        this.ecrId = ecrId;
        this.session = session;
        this.transport = transport;
        this.listener = listener;
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        if (!abortSent) {
            LOGGER.warn("TerminalId: {}, EcrId: {}, Service dialogue has timed out. Sending abort request.",
                    reason.getTerminalId(), reason.getEcrId());
            abortSent = true;

            // The abort uses the ecrId given at construction, not the one in the timeout reason.
            AbortParameters abortParameters = new AbortParameters.Builder().ecrId(ecrId).build();
            // The stored request's header is passed to the abort factory so that the abort refers
            // to that request.
            MessageHeader originalHeader = session.getEpasRequest().MessageHeader;
            String requestJson = EpasMessageEnvelopeConverter.convertRequestToJson(
                MessageHeaderFactory.epasAbortRequest(terminalInfo, abortParameters, originalHeader));

            // This listener is registered again to detect a final timeout when the abort gets no response.
            TimeoutConfig timeout = new TimeoutConfig(DialogueType.SERVICE, 10, this, abortParameters.getEcrId());
            // The 10-second timeout reuses this listener, so when it expires the call reaches the
            // else branch below.
            transport.sendMessage(requestJson, timeout);
        } else {
            LOGGER.warn("TerminalId: {}, EcrId: {}, No response after sending Abort."
                    + " Notify ECR about service dialogue timeout.", reason.getTerminalId(), reason.getEcrId());
            // The session is suspended before the ECR listener is called, so it is already in that
            // state when the listener runs.
            session.suspend();
            if (listener != null) {
                listener.onTimeout(reason);
            } else {
                LOGGER.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about service dialogue timeout."
                        + " No TimeoutListener available.", reason.getTerminalId(), reason.getEcrId());
            }
        }
    }
}
