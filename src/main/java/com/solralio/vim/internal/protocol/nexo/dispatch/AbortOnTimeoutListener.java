/*
 * Handles a service dialogue timeout in two stages, with abortSent as the only state. The first
 * call builds a nexo abort request from the dialogue's current request header, converts it to JSON
 * and sends it with this same listener as its timeout handler, so a timeout of the abort comes
 * back to this method. The second call suspends the dialogue and hands the reason to the wrapped
 * listener. abortSent is never reset, so an instance sends at most one abort.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.api.parameters.AbortParameters;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.core.MessageHeaderFactory;
import com.solralio.vim.internal.mapping.NexoRequestHolder;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link TimeoutListener} wrapping another {@link TimeoutListener}.
 * On the first timeout it sends a ServiceRequest/Abort request to the
 * terminal; on the next one it forwards the timeout event.
 */
public class AbortOnTimeoutListener implements TimeoutListener {

    private static final Logger LOG = LoggerFactory.getLogger(AbortOnTimeoutListener.class);

    private final TerminalInformation terminalInfo;
    private final String ecrId;
    private final NexoRequestHolder dialogue;
    private final EcrResponder transport;
    private final TimeoutListener timeoutListener;

    private boolean abortSent = false;

    /**
     * Creates a new {@link AbortOnTimeoutListener}.
     *
     * @param transport the transport to use when sending an ServiceRequest/Abort request
     * @param timeoutListener the listener to notify after the abort went unanswered
     */
    public AbortOnTimeoutListener(
            TerminalInformation terminalInfo, String ecrId,
            NexoRequestHolder dialogue, EcrResponder transport,
            TimeoutListener timeoutListener) {
        this.terminalInfo = terminalInfo;
        this.ecrId = ecrId;
        this.dialogue = dialogue;
        this.transport = transport;
        this.timeoutListener = timeoutListener;
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        if (!abortSent) {
            LOG.warn("TerminalId: {}, EcrId: {}, Service dialogue has timed out. Sending abort request.",
                    reason.getTerminalId(), reason.getEcrId());
            // Set before sending, so the abort's own timeout takes the else branch instead of
            // sending a second abort.
            abortSent = true;

            AbortParameters params = new AbortParameters.Builder()
                    .ecrId(ecrId)
                    .build();

            // Dereferences getNexoRequest(), so the dialogue must hold a nexo request by the time
            // a timeout fires; that request's header seeds the abort.
            MessageHeader requestHeader = dialogue.getNexoRequest().MessageHeader;
            String abortString = NexoMessageEnvelopeConverter.convertRequestToJson(
                    MessageHeaderFactory.nexoAbortRequest(terminalInfo, params, requestHeader)
            );

            // Uses DialogueType.SERVICE with a value of 10, and takes the ECR ID from params,
            // which were built from the constructor's ecrId.
            TimeoutConfig callback = new TimeoutConfig(
                    DialogueType.SERVICE,
                    10,
                    this,
                    params.getEcrId()
            );

            transport.sendMessage(abortString, callback);
        } else {
            LOG.warn("TerminalId: {}, EcrId: {}, No response after sending Abort. Notify ECR about service dialogue timeout.",
                    reason.getTerminalId(), reason.getEcrId());
            // Suspends the dialogue first, so it is already suspended when the wrapped listener
            // runs.
            dialogue.suspend();
            // With no wrapped listener the dialogue is still suspended; only an error is logged.
            if (timeoutListener != null) {
                timeoutListener.onTimeout(reason);
            } else {
                LOG.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about service dialogue timeout. No TimeoutListener available.",
                        reason.getTerminalId(), reason.getEcrId());
            }
        }
    }

}
