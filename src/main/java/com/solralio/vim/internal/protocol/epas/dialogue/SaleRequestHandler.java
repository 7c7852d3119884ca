/*
 * Handles one EPAS request sent by the terminal for an ECR session, choosing the reaction from the
 * message class and category. A device request is part of the service dialogue when its ServiceID
 * matches that of the request the busy session holds. Such a request has its service timeout
 * extended and any required reply sent, and is then handed to the input, display or print
 * dispatcher. A device request outside the dialogue gets a NotAllowed error reply when the
 * terminal expects one and is otherwise logged. Event requests go to EventNotifier, and service
 * requests are only logged.
 */
package com.solralio.vim.internal.protocol.epas.dialogue;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.mapping.EpasRequestHolder;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.InputReceiverHandler;
import com.solralio.vim.internal.protocol.PrintReceiverHandler;
import com.solralio.vim.internal.protocol.epas.EpasProtocolHandler;
import com.solralio.vim.internal.protocol.messages.DisplayResponses;
import com.solralio.vim.internal.protocol.messages.InputResponses;
import com.solralio.vim.internal.protocol.messages.PrintResponseFactory;
import com.solralio.vim.internal.protocol.dispatch.DisplayRequestNotifier;
import com.solralio.vim.internal.protocol.dispatch.EventNotifier;
import com.solralio.vim.internal.protocol.dispatch.InputRequestNotifier;
import com.solralio.vim.internal.protocol.dispatch.PrintRequestHandler;
import com.solralio.vim.internal.protocol.dispatch.TimeoutNotifier;
import com.solralio.vim.internal.protocol.epas.json.EpasMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler for EPAS request messages received from terminal.
 * It rejects device requests that are not part of the service dialogue,
 * and notifies user about display, input and print requests and about events.
 */
public class SaleRequestHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(SaleRequestHandler.class);

    /**
     * The ECR session: its isBusy state and stored EPAS request decide whether a device request
     * belongs to the running service dialogue, and it is passed to every dispatcher.
     */
    private final EpasRequestHolder terminalInfo;
    private final EcrResponder transport;
    private final VimApiListener apiListener;

    /**
     * Class constructor.
     *
     * @param terminalInfo Session to track dialogue.
     * @param transport Sender and receiver of information.
     * @param apiListener User of VIM.
     */
    public SaleRequestHandler(EpasRequestHolder terminalInfo, EcrResponder transport, VimApiListener apiListener) {
        this.terminalInfo = terminalInfo;
        this.transport = transport;
        this.apiListener = apiListener;
    }

    /**
     * Handle EPAS request received from terminal.
     *
     * @param request Request message.
     */
    public final void handle(EpasSaleToPOIRequest request) {
        switch (request.MessageHeader.MessageClass) {
            // Service requests from the terminal get no reply at all, only an error log.
            case Service:
                // We do not handle service requests received from terminal
                LOGGER.error("TerminalId: {}, EcrId: {}, Handling of received service request not implemented ",
                    request.MessageHeader.POIID, request.MessageHeader.SaleID);
                break;
            case Device:
                // A match needs a busy session and a non-null, non-empty ServiceID equal, ignoring
                // case, to the ServiceID of the session's stored request. Because of the empty
                // check, an incoming "a7" matches a stored "A7", but an empty id never matches an
                // empty id.
                boolean currentRequestIsPartOfServiceDialogue = terminalInfo.isBusy()
                        && request.MessageHeader.ServiceID != null
                        && !request.MessageHeader.ServiceID.isEmpty()
                        && request.MessageHeader.ServiceID
                        .equalsIgnoreCase(terminalInfo.getEpasRequest().MessageHeader.ServiceID);
                if (currentRequestIsPartOfServiceDialogue) {
                    switch (request.MessageHeader.MessageCategory) {
                        case Input:
                            // An absent MaxInputTime and an explicit 0 both read as 0, so they
                            // take the same path.
                            int inputTimeout = readMaxInputTime(request);
                            if (inputTimeout == 0) {
                                // No MaxInputTime defined by terminal, switch back to service dialogue.
                                transport.setDialogueType(DialogueType.SERVICE);
                            } else {
                                // Sets the service dialogue timeout to the input time plus 60
                                // seconds, so a MaxInputTime of 30 gives 90.
                                extendServiceTimeout(inputTimeout);
                            }
                            // The receiver holds transport, the request header and the input
                            // request, and it is handed both to the timeout notifier and to the
                            // user.
                            InputReceiverHandler inputReceiver = new InputReceiverHandler(
                                    transport, request.MessageHeader, request.InputRequest);
                            // Reads the same value as inputTimeout, so the device timeout is
                            // registered exactly when the service timeout was extended.
                            int maxInputTime = readMaxInputTime(request);
                            // Device timeout for the input request, based on MaxInputTime.
                            if (maxInputTime != 0) {
                                TimeoutNotifier inputTimeoutNotifier = new TimeoutNotifier(
                                        transport, request.MessageHeader, request.InputRequest, inputReceiver);
                                TimeoutConfig inputTimeoutConfig = EpasProtocolHandler.createTimeout(DialogueType.DEVICE,
                                        maxInputTime, inputTimeoutNotifier, request.MessageHeader.SaleID);
                                // Registers a device timeout of MaxInputTime seconds with
                                // transport; its notifier is built around the same receiver the
                                // user gets below.
                                transport.sendResponse(inputTimeoutConfig);
                            }

                            InputRequestNotifier.dispatch(terminalInfo, request.MessageHeader,
                                    request.InputRequest, inputReceiver);
                            break;
                        case Display:
                            // Display handling gets no extra time, so the service timeout becomes
                            // the default 60 seconds.
                            extendServiceTimeout(0);
                            // The display reply goes out before the user is notified, and only if
                            // at least one output requires it.
                            if (requiresResponse(request.DisplayRequest)) {
                                String displayResponse = EpasMessageEnvelopeConverter.convertResponseToJson(
                                        DisplayResponses.createEpasResponse(request.MessageHeader,
                                                request.DisplayRequest));
                                transport.sendMessage(displayResponse, null);
                            }
                            DisplayRequestNotifier.dispatch(terminalInfo, request.MessageHeader,
                                    request.DisplayRequest);
                            break;
                        case Print:
                            extendServiceTimeout(0);
                            PrintRequest printRequest = request.PrintRequest;
                            // Inside the dialogue a print reply is sent here only for ResponseMode
                            // Immediate; for other modes nothing is sent here, and the print
                            // handler gets a receiver built from transport and the request header.
                            boolean responseExpected =
                                    printRequest.PrintOutput.ResponseMode == ResponseMode.Immediate;
                            if (responseExpected) {
                                String response = EpasMessageEnvelopeConverter.convertResponseToJson(
                                        PrintResponseFactory.buildEpasPrintResponse(request.MessageHeader,
                                                printRequest));
                                transport.sendMessage(response, null);
                            }
                            PrintReceiverHandler receiver = new PrintReceiverHandler(transport, request.MessageHeader,
                                    request.PrintRequest);
                            PrintRequestHandler.handlePrintRequest(terminalInfo, request.MessageHeader,
                                    request.PrintRequest, receiver);
                            break;
                        // Other device categories are logged and left unanswered, with the service
                        // timeout already untouched.
                        default:
                            LOGGER.error("TerminalId: {}, EcrId: {},"
                                            + " Unhandled device request category: '{}'",
                                    request.MessageHeader.POIID, request.MessageHeader.SaleID,
                                    request.MessageHeader.MessageCategory);
                    }
                } else {
                    // Outside the service dialogue nothing is passed to the user; the terminal
                    // only gets a NotAllowed error where it expects a reply.
                    MessageCategory messageCategory = request.MessageHeader.MessageCategory;
                    // Input requests are always refused with an error reply, since no
                    // reply-required setting is checked for them.
                    if (messageCategory == MessageCategory.Input) {
                        String response = EpasMessageEnvelopeConverter.convertResponseToJson(
                                InputResponses.createEpasErrorResponse(request.MessageHeader,
                                        request.InputRequest, ErrorCondition.NotAllowed,
                                        "Forbidden request, not part of service dialogue"));
                        transport.sendMessage(response, null);
                    } else if (messageCategory == MessageCategory.Display) {
                        if (requiresResponse(request.DisplayRequest)) {
                            String response = EpasMessageEnvelopeConverter.convertResponseToJson(
                                    DisplayResponses.createEpasErrorResponse(request.MessageHeader,
                                            request.DisplayRequest, ErrorCondition.NotAllowed,
                                            "Forbidden request, not part of service dialogue"));
                            transport.sendMessage(response, null);
                        } else {
                            LOGGER.debug("TerminalId: {}, EcrId: {}, Discarding display request without sending"
                                            + " response",
                                    request.MessageHeader.POIID, request.MessageHeader.SaleID);
                        }
                    } else if (messageCategory == MessageCategory.Print) {
                        PrintRequest printRequest = request.PrintRequest;
                        // Every mode other than NotRequired, Immediate included, gets the error
                        // reply, whereas the in-dialogue path answers only Immediate.
                        if (printRequest.PrintOutput.ResponseMode != ResponseMode.NotRequired) {
                            String response = EpasMessageEnvelopeConverter.convertResponseToJson(
                                    PrintResponseFactory.buildEpasErrorPrintResponse(request.MessageHeader,
                                            printRequest, ErrorCondition.NotAllowed,
                                            "Forbidden request, not part of service dialogue"));
                            transport.sendMessage(response, null);
                        } else {
                            LOGGER.warn("TerminalId: {}, EcrId: {}, Discarding print request without sending response",
                                    request.MessageHeader.POIID, request.MessageHeader.SaleID);
                        }
                    } else {
                        LOGGER.error("TerminalId: {}, EcrId: {},"
                                        + " NotAllowed response not implemented for message category: '{}'",
                                request.MessageHeader.POIID, request.MessageHeader.SaleID,
                                request.MessageHeader.MessageCategory);
                    }
                }
                break;
            case Event:
                // Events are dispatched whatever the session state, since the receiver lets event
                // requests through without session checks.
                EventNotifier.dispatch(terminalInfo, request.MessageHeader, request.EventNotification,
                        apiListener, transport);
                break;
            // Any other message class is ignored without a log.
            default:
                break;
        }
    }

    /**
     * Read MaxInputTime sent by terminal.
     *
     * @param request Request with MaxInputTime
     * @return Maximum input time or 0 if not specified.
     */
    private static int readMaxInputTime(EpasSaleToPOIRequest request) {
        // Each link is null-checked so that a request without input data yields 0 instead of
        // failing; the null check also keeps a boxed MaxInputTime from being unboxed when it is
        // absent.
        if (request != null && request.InputRequest != null && request.InputRequest.InputData != null
                && request.InputRequest.InputData.MaxInputTime != null) {
            return request.InputRequest.InputData.MaxInputTime;
        } else {
            return 0;
        }
    }

    /**
     * Extends service dialogue timeout by the message handling time plus a default reply time.
     * @param messageTimeout The amount of time in seconds which is supposed for the message handling.
     */
    private void extendServiceTimeout(int messageTimeout) {
        // The timeout becomes messageTimeout plus 60, so an argument of 0 gives exactly 60
        // seconds.
        final int defaultReplyTimeout = 60;
        transport.setDialogueTimeout(DialogueType.SERVICE, messageTimeout + defaultReplyTimeout);
    }

    /**
     * Check if at least one of display outputs requires response.
     *
     * @param displayRequest Display request.
     * @return True if response is required.
     */
    private static boolean requiresResponse(DisplayRequest displayRequest) {
        // Returns true at the first output that needs a reply, so flags false then null return
        // true at the second output. An empty list, or one whose flags are all false, returns
        // false.
        for (DisplayOutput d : displayRequest.DisplayOutput) {
            // As default is required, let's identify only explicit not required case.
            boolean currentIsDefaultAndRequired = d.ResponseRequiredFlag == null;
            // The null guard keeps an absent Boolean flag from being unboxed.
            boolean currentExplicitlyRequired = d.ResponseRequiredFlag != null && d.ResponseRequiredFlag;
            if (currentIsDefaultAndRequired || currentExplicitlyRequired) {
                return true;
            }
        }
        return false;
    }
}
