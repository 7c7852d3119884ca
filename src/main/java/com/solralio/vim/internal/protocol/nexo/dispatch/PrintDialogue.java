/*
 * Prints a list of elements on the terminal as a chain of requests, sending one chunk at a time.
 * start() resets elementIndex and sends the first chunk. Each send registers the request on the
 * session with this object as its result listener, so print results are expected back at onSuccess
 * or onFailure. onSuccess sends the next chunk until every element has gone out. Success, failure
 * and timeout each resume the session before notifying the caller's listener.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ResultListener;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.mapping.NexoRequestHolder;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.DeviceDialogueTimeoutListener;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.messages.PrintMessageFactory;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintDialogue implements PrintResultListener {

    private static final Logger LOG = LoggerFactory.getLogger(PrintDialogue.class);

    private final PrintParameters printParameters;
    private final TerminalInformation terminalInfo;
    private final NexoRequestHolder session;
    private final EcrResponder transport;
    private final PrintResultListener resultListener;
    /**
     * Index of the first unsent element; it only grows, and it equals the list size once the last
     * chunk is out.
     */
    private int elementIndex;

    public PrintDialogue(final PrintParameters printParameters, final TerminalInformation terminalInfo,
            final NexoRequestHolder session, final EcrResponder connection,
            final PrintResultListener resultListener) {
        this.printParameters = printParameters;
        this.terminalInfo = terminalInfo;
        this.session = session;
        this.transport = connection;
        this.resultListener = resultListener;
    }

    public final void start() {
        LOG.debug("Print dialogue: start, elements: {}", printParameters.getPrintElements().size());
        elementIndex = 0;
        sendNextChunk();
    }

    private void sendNextChunk() {
        LOG.debug("Print dialogue: next request, element index: {}", elementIndex);
        List<PrintElement> printElements = nextChunk();
        sendChunk(printParameters.getEcrId(), printElements);
    }

    private List<PrintElement> nextChunk() {
        List<PrintElement> printElements = printParameters.getPrintElements();
        int textCount = countLeadingTextElements(printElements.subList(elementIndex, printElements.size()));
        // Example: for [text, text, image, text] the chunks are elements 0-1, then 2, then 3, and
        // elementIndex goes 2, 3, 4.
        List<PrintElement> subList = printElements.subList(elementIndex, elementIndex + textCount);
        elementIndex += textCount;
        return subList;
    }

    /**
     * Returns how many elements the next chunk takes: a run of leading text elements, or 1 for a
     * non-text element. get(0) needs a non-empty list, so start() with no elements throws
     * IndexOutOfBoundsException.
     */
    private static int countLeadingTextElements(List<PrintElement> printElements) {
        int textCount = 1; // a non-text element is sent on its own
        if (printElements.get(0) instanceof TextPrintElement) {
            while (textCount < printElements.size()) {
                if (!(printElements.get(textCount) instanceof TextPrintElement)) {
                    break;
                }
                textCount++;
            }
        }
        return textCount;
    }

    private void sendChunk(String ecrId, List<PrintElement> printElements) {
        NexoSaleToPOIRequest printRequest = PrintMessageFactory.buildNexoPrintRequest(terminalInfo, ecrId, printElements);
        // The request is registered on the session before the message is sent, so the follow-up
        // request and its listener are in place before any reply can arrive.
        forward(printRequest, this);

        String printMessage = NexoMessageEnvelopeConverter.convertRequestToJson(printRequest);

        // Each chunk gets its own DeviceDialogueTimeoutListener wrapping this dialogue, with
        // DialogueType.DEVICE and a value of 60.
        DeviceDialogueTimeoutListener timeoutListener = new DeviceDialogueTimeoutListener(session, this);
        TimeoutConfig timeoutCallback = NexoProtocolHandler.createTimeoutCallback(DialogueType.DEVICE,
                60, timeoutListener, ecrId);

        transport.sendMessage(printMessage, timeoutCallback);
    }

    private void forward(NexoSaleToPOIRequest printRequest, ResultListener listener) {
        this.session.setNexoFollowUpRequest(printRequest, listener);
    }

    @Override
    public void onSuccess(final PrintResult result) {
        // Remaining elements mean the result only confirms an intermediate chunk; it is not passed
        // to the caller.
        if (elementIndex < printParameters.getPrintElements().size()) {
            sendNextChunk();
        } else {
            LOG.info("TerminalId: {}, EcrId: {}, Print dialogue success: {}",
                result.getTerminalId(), result.getEcrId(), result);
            session.resume();
            // The caller's listener runs on a new thread after the session is resumed, so
            // onSuccess returns without waiting for it; onFailure does the same.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    resultListener.onSuccess(result);
                }
            }).start();
        }
    }

    @Override
    public void onFailure(final PrintFailureResult result) {
        LOG.info("TerminalId: {}, EcrId: {}, Print dialogue failure: {}",
            result.getTerminalId(), result.getEcrId(), result);
        session.resume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                resultListener.onFailure(result);
            }
        }).start();
    }

    @Override
    public void onTimeout(final TimeoutReason reason) {
        LOG.debug("Print dialogue: timeout");
        session.resume();
        // Unlike success and failure, a timeout reaches the caller's listener on the current
        // thread.
        resultListener.onTimeout(reason);
    }
}
