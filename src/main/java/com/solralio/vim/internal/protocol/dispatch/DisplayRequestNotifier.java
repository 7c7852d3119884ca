/*
 * Turns a terminal DisplayRequest into the public DisplayRequestData and hands it to the
 * DisplayRequestListener held by the DialogueSession. The message header supplies the ECR and
 * terminal ids, and ProtocolConverter converts each transport DisplayOutput. The listener runs on
 * a newly started thread, so the caller does not wait for it. If the session has no such listener,
 * the request is logged and dropped.
 */
package com.solralio.vim.internal.protocol.dispatch;

import com.solralio.vim.api.device_requests.display.DisplayRequestData;
import com.solralio.vim.api.listeners.DisplayRequestListener;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayRequestNotifier {
    private static final Logger LOGGER = LoggerFactory.getLogger(DisplayRequestNotifier.class);

    /**
     * The constructor throws, so the class cannot be instantiated even through reflection; it is
     * used only through its static method.
     */
    private DisplayRequestNotifier() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Listener support is checked first, so no conversion or payload logging happens when nothing
     * can receive the result. SaleID becomes ecrId and POIID becomes terminalId.
     */
    public static void dispatch(final DialogueSession session, final MessageHeader messageHeader, final DisplayRequest displayRequest) {
        if (!session.supports(DisplayRequestListener.class)) {
            LOGGER.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received DisplayRequest. No DisplayRequestListener available",
                    messageHeader.POIID, messageHeader.SaleID);
            return;
        }

        final DisplayRequestListener listener = session.getService(DisplayRequestListener.class);

        final DisplayRequestData.Builder displayRequestDataBuilder = new DisplayRequestData.Builder();
        displayRequestDataBuilder
                .ecrId(messageHeader.SaleID)
                .terminalId(messageHeader.POIID);

        final List<com.solralio.vim.api.device_requests.display.DisplayOutput> targetDisplayOutputList;
        final DisplayOutput[] sourceDisplayOutputArray = displayRequest.DisplayOutput;
        // A null or empty array is logged and replaced with an empty list instead of null, so the
        // listener always receives a list.
        if (sourceDisplayOutputArray == null || sourceDisplayOutputArray.length == 0) {
            LOGGER.error("Received DisplayRequest contain no DisplayOutput elements");
            targetDisplayOutputList = Collections.emptyList();
        } else {
            targetDisplayOutputList = new ArrayList<>();
            for (com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput tempDisplayOutput : sourceDisplayOutputArray) {
                final com.solralio.vim.api.device_requests.display.DisplayOutput displayOutput = ProtocolConverter.convertDisplayOutput(tempDisplayOutput);
                // Entries the converter returns null for are skipped, so the list can be shorter
                // than the source array. For example, three outputs with one that cannot be
                // converted give a list of two.
                if (displayOutput != null) {
                    targetDisplayOutputList.add(displayOutput);
                }
            }
        }
        displayRequestDataBuilder.display(targetDisplayOutputList);

        final DisplayRequestData displayRequestData = displayRequestDataBuilder.build();

        LOGGER.info("TerminalId: {}, EcrId: {}, DisplayRequest: {}",
                displayRequestData.getTerminalId(), displayRequestData.getEcrId(), displayRequestData);

        // Each request gets its own thread, so listener calls for successive requests may overlap
        // and finish in any order. An exception thrown by the listener ends only that thread and
        // does not reach the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onDisplayRequest(displayRequestData);
            }
        }).start();
    }
}
