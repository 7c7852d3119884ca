/*
 * Reacts to a service dialogue timeout by logging it, suspending the wrapped dialogue session and
 * then handing the same reason to the ECR-facing listener when one was given. It matches the
 * device dialogue listener except that the session is suspended rather than resumed.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TimeoutListener for the service dialogue: suspends the dialogue session and
 * forwards the timeout to the ECR's listener.
 */
public class ServiceDialogueTimeoutListener implements TimeoutListener {

    private static final Logger logger = LoggerFactory.getLogger(ServiceDialogueTimeoutListener.class);

    private final DialogueSession dialogue;
    private final TimeoutListener listener;

    public ServiceDialogueTimeoutListener(final DialogueSession dialogue, final TimeoutListener listener) {
        this.dialogue = dialogue;
        this.listener = listener;
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        logger.warn("TerminalId: {}, EcrId: {}, Service dialogue has timed out. Notify ECR about timeout.",
                reason.getTerminalId(), reason.getEcrId());

        // suspend() is called before the ECR listener, so the session has already been suspended
        // when the ECR learns of the timeout.
        dialogue.suspend();

        if (listener != null) {
            listener.onTimeout(reason);
        } else {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about service dialogue timeout. No TimeoutListener available.",
                    reason.getTerminalId(), reason.getEcrId());
        }
    }

}
