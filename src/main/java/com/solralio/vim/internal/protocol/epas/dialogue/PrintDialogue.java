package com.solralio.vim.internal.protocol.epas.dialogue;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.print.PrintElement;
import com.solralio.vim.api.common.print.TextPrintElement;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.listeners.ResultListener;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.mapping.EpasRequestHolder;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.DeviceDialogueTimeoutListener;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.epas.EpasProtocolHandler;
import com.solralio.vim.internal.protocol.messages.PrintMessageFactory;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class handling multiple print requests.
 */
public class PrintDialogue implements PrintResultListener {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrintDialogue.class);

    /**
     * Amount of print elements that were processed. Send until all elements are send and no more remains.
     */
    private int elementIndex;

    private final PrintParameters parameters;
    private final TerminalInformation terminalInfo;
    private final EpasRequestHolder session;
    private final EcrResponder transport;
    private final PrintResultListener listener;

    /**
     * Class constructor.
     *
     * @param parameters Print parameters requested by user.
     * @param terminalInfo Terminal information including service id.
     * @param session Session for dialogue.
     * @param transport Communication with terminal.
     * @param listener Listener notified about results.
     */
    public PrintDialogue(PrintParameters parameters, TerminalInformation terminalInfo, EpasRequestHolder session,
                         EcrResponder transport, PrintResultListener listener) {
        this.parameters = parameters;
        this.terminalInfo = terminalInfo;
        this.session = session;
        this.transport = transport;
        this.listener = listener;
    }

    /**
     * Start to process print elements and send print requests to terminal.
     */
    public final void start() {
        LOGGER.debug("Print dialogue: start, elements: {}", parameters.getPrintElements().size());
        // The index is reset so that calling start again resends from the first element.
        this.elementIndex = 0;
        sendNextRequest();
    }

    /**
     * Method sends next request with print data.
     */
    private void sendNextRequest() {
        LOGGER.debug("Print dialogue: next request, element index: {}", elementIndex);
        // Assumes at least one element remains. countTextElements reads index 0 and would fail on
        // an empty list.
        List<PrintElement> batch = nextElementBatch();
        sendBatch(parameters.getEcrId(), batch);
    }

    /**
     * Fetch next batch of print elements to send. Selects all consecutive text elements if the batch starts
     * with TextPrintElement, otherwise a single element.
     *
     * @return List of elements to be sent to terminal.
     */
    private List<PrintElement> nextElementBatch() {
        List<PrintElement> allElements = parameters.getPrintElements();
        // The subList is a view of the parameter list, so the elements must not be changed while
        // the dialogue runs.
        List<PrintElement> remaining = allElements.subList(elementIndex, allElements.size());
        int batchSize = countTextElements(remaining);

        // Example: with elements [T, T, G, T] the batches are [T, T], then [G], then [T], so three
        // requests are sent.
        List<PrintElement> nextBatch = allElements.subList(elementIndex, elementIndex + batchSize);
        // The index is moved forward before sending, so onSuccess compares against elements
        // already sent, not ones still pending.
        elementIndex += batchSize;
        return nextBatch;
    }

    /**
     * Count how many consecutive TextPrintElements are available from the beginning of the list.
     *
     * @param elements List with various elements.
     * @return 1 if first element is not TextPrintElement. If first element is TextPrintElement, returns number
     *      of consecutive TextPrintElements from the beginning of the list.
     */
    private static int countTextElements(List<PrintElement> elements) {
        if (elements.get(0) instanceof TextPrintElement) {
            int textElementsInARow;
            for (textElementsInARow = 1; textElementsInARow < elements.size(); textElementsInARow++) {
                if (!(elements.get(textElementsInARow) instanceof TextPrintElement)) {
                    break;
                }
            }
            return textElementsInARow;
        } else {
            return 1; // graphic print elements are sent separately, one by one
        }
    }

    /**
     * Creates and sends EPAS print request.
     *
     * @param ecrId Identifier of user.
     * @param elements Elements to be sent in one message: consecutive text elements or a single other element.
     */
    private void sendBatch(String ecrId, List<PrintElement> elements) {
        EpasSaleToPOIRequest requestToSend = PrintMessageFactory.buildEpasPrintRequest(terminalInfo, ecrId, elements);
        // The follow-up request and this listener are registered before the message is sent, so a
        // fast reply finds them in the session.
        submit(requestToSend, this);

        String messageToSend = EpasMessageEnvelopeConverter.convertRequestToJson(requestToSend);
        // Each batch gets a new 60 second device timeout that reports to this dialogue, not to the
        // user's listener directly.
        DeviceDialogueTimeoutListener timeoutListener = new DeviceDialogueTimeoutListener(session, this);
        TimeoutConfig timeout = EpasProtocolHandler.createTimeout(
                DialogueType.DEVICE, 60, timeoutListener, ecrId);
        transport.sendMessage(messageToSend, timeout);
    }

    /**
     * Submit request to session and register result listener.
     *
     * @param request Request that will be send to terminal.
     * @param listener That will be called with result.
     */
    private void submit(EpasSaleToPOIRequest request, ResultListener listener) {
        session.setEpasFollowUpRequest(request, listener);
    }

    @Override
    public void onSuccess(PrintResult result) {
        // A success is only passed on to the user after the last batch. Earlier successes just
        // trigger the next request.
        if (elementIndex < parameters.getPrintElements().size()) {
            sendNextRequest();
        } else {
            LOGGER.info("TerminalId: {}, EcrId: {}, Print dialogue success: {}",
                result.getTerminalId(), result.getEcrId(), result);
            // The session is released before the user is told, so the user can start a new
            // dialogue from the callback.
            session.resume();
            // Notify on a new thread after the session was released
            new Thread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            }).start();
        }
    }

    @Override
    public void onFailure(PrintFailureResult result) {
        LOGGER.info("TerminalId: {}, EcrId: {}, Print dialogue failure: {}",
            result.getTerminalId(), result.getEcrId(), result);
        // Any failure ends the whole dialogue and the remaining elements are not sent.
        session.resume();
        // Notify on a new thread after the session was released
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        LOGGER.debug("Print dialogue: timeout");
        session.resume();
        // Unlike success and failure, the timeout is passed on the calling thread.
        listener.onTimeout(reason);
    }
}
