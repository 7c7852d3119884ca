/*
 * Reacts to a device dialogue timeout by logging it, resuming the wrapped dialogue session and
 * then handing the same reason to the ECR-facing listener when one was given. resume() is called
 * before the ECR callback runs.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TimeoutListener for the device dialogue: resumes the dialogue session and
 * forwards the timeout to the ECR's listener.
 */
public class DeviceDialogueTimeoutListener implements TimeoutListener {

    private static final Logger logger = LoggerFactory.getLogger(DeviceDialogueTimeoutListener.class);

    private final DialogueSession dialogue;
    private final TimeoutListener listener;

    public DeviceDialogueTimeoutListener(final DialogueSession dialogue, final TimeoutListener listener) {
        this.dialogue = dialogue;
        this.listener = listener;
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        logger.warn("TerminalId: {}, EcrId: {}, Device dialogue has timed out. Notify ECR about timeout.",
                reason.getTerminalId(), reason.getEcrId());

        dialogue.resume();

        // A null listener is accepted by the constructor. The timeout is then only logged as an
        // error, while the dialogue has still been resumed.
        if (listener != null) {
            listener.onTimeout(reason);
        } else {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about device dialogue timeout. No TimeoutListener available.",
                    reason.getTerminalId(), reason.getEcrId());
        }

    }

}
