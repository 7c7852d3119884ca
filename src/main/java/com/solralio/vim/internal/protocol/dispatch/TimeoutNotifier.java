/*
 * Wraps a TimeoutListener for one input request. On timeout it logs, forwards the reason to the
 * wrapped listener on a new thread, and then sends an input cancel for the stored header and
 * request to the terminal through the EcrResponder.
 */
package com.solralio.vim.internal.protocol.dispatch;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeoutNotifier implements TimeoutListener {

    private static final Logger logger = LoggerFactory.getLogger(TimeoutNotifier.class);

    /**
     * The listener that receives the forwarded timeout; it is visible within the package, unlike
     * the other fields.
     */
    final TimeoutListener listener;
    private final EcrResponder client;
    private final MessageHeader header;
    private final InputRequest request;

    public TimeoutNotifier(EcrResponder client, MessageHeader header, InputRequest request, TimeoutListener listener) {
        this.client = client;
        this.header = header;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public void onTimeout(final TimeoutReason reason) {
        logger.info("TerminalId: {}, EcrId: {}, Input request timed out. Sending cancelled response to terminal.",
            reason.getTerminalId(), reason.getEcrId());
        // The thread is started before the cancel is sent, so the wrapped listener may run during
        // or after sendInputCancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onTimeout(reason);
            }
        }).start();

        client.sendInputCancel(header, request, "System cancellation because of timeout");
    }
}
