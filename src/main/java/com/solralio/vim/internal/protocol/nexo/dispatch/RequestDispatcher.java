/*
 * Routes each Nexo request from the terminal by message class, using the service request held in
 * the shared NexoRequestHolder as the reference for the current dialogue. Device requests (input,
 * display, print) are accepted only while that holder is busy and the request carries the same
 * ServiceID. For accepted requests, the code adjusts the service dialogue timeout through the
 * EcrResponder, sends any immediate reply the request asks for, and then hands the request to the
 * matching notifier or handler. Device requests outside the dialogue get a NotAllowed error reply
 * where one is expected; otherwise they are dropped with a log entry. Event notifications go to
 * EventNotifier, and service requests are only logged.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.internal.mapping.NexoRequestHolder;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.InputReceiverHandler;
import com.solralio.vim.internal.protocol.PrintReceiverHandler;
import com.solralio.vim.internal.protocol.dispatch.DisplayRequestNotifier;
import com.solralio.vim.internal.protocol.dispatch.EventNotifier;
import com.solralio.vim.internal.protocol.dispatch.InputRequestNotifier;
import com.solralio.vim.internal.protocol.dispatch.PrintRequestHandler;
import com.solralio.vim.internal.protocol.dispatch.TimeoutNotifier;
import com.solralio.vim.internal.protocol.messages.DisplayResponses;
import com.solralio.vim.internal.protocol.messages.InputResponses;
import com.solralio.vim.internal.protocol.messages.PrintResponseFactory;
import com.solralio.vim.internal.protocol.nexo.NexoProtocolHandler;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageCategory;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.ResponseMode;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.nexo.json.NexoMessageEnvelopeConverter;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches received Nexo request messages.
 */
public class RequestDispatcher {

    private static final Logger log = LoggerFactory.getLogger(RequestDispatcher.class);

    /**
     * Holder of the ongoing service request; its busy state and the ServiceID in its header decide
     * whether a device request is accepted or rejected.
     */
    private final NexoRequestHolder session;
    /**
     * Outbound side used for replies, dialogue type and timeout changes, and registering input
     * timeout callbacks.
     */
    private final EcrResponder messageSender;
    /**
     * Used only for event notifications, which are passed to EventNotifier together with the
     * sender.
     */
    private final VimApiListener listener;

    public RequestDispatcher(final NexoRequestHolder session, final EcrResponder messageSender, 
            final VimApiListener listener) {        

        this.session = session;
        this.messageSender = messageSender;
        this.listener = listener;        
    }  
    
    /**
     * Both MessageClass and MessageCategory are read from the header, so the request must carry a
     * header with them set. Classes other than Device, Service and Event fall to the default case
     * and cause no action.
     */
    public final void dispatchRequest(final NexoSaleToPOIRequest nexoRequest) {

        switch (nexoRequest.MessageHeader.MessageClass) {

            case Device:
                // Device requests are only accepted as part of the ongoing service dialogue
                final String serviceId = nexoRequest.MessageHeader.ServiceID;
                // Acceptance needs all of these: a busy session, a non-null, non-empty ServiceID,
                // and a case-insensitive match with the held request's ServiceID. For example,
                // "a1" matches a held "A1", while a null or empty ServiceID goes to the rejection
                // branch.
                if (session.isBusy() && serviceId != null && !serviceId.isEmpty()
                        && serviceId.equalsIgnoreCase(session.getNexoRequest().MessageHeader.ServiceID)) {
                    switch (nexoRequest.MessageHeader.MessageCategory) {
                        case Input:
                            // A missing InputRequest, InputData or MaxInputTime reads as 0. With
                            // 0, the dialogue type is set back to SERVICE. Otherwise, the service
                            // timeout becomes MaxInputTime plus 60; for example, 30 gives 90.
                            final int maxInputTime = getMaxInputTime(nexoRequest);
                            if (maxInputTime == 0) {
                                messageSender.setDialogueType(DialogueType.SERVICE);
                            }
                            else {
                                extendServiceTimeout(maxInputTime);
                            }
                            // The receiver is created before the timeout notifier because the
                            // notifier is given it. Both share this request's header and
                            // InputRequest.
                            final InputReceiverHandler inputReceiver = new InputReceiverHandler(messageSender,
                                    nexoRequest.MessageHeader, nexoRequest.InputRequest);
                            // This reads the same fields again, so it gives the same value as
                            // maxInputTime. A DEVICE timeout callback, keyed by the request's
                            // SaleID, is registered only when a limit was given.
                            final int primitiveMaxInputTime = getMaxInputTime(nexoRequest);
                            if (primitiveMaxInputTime != 0) {
                                final TimeoutNotifier timeout = new TimeoutNotifier(messageSender, nexoRequest.MessageHeader, 
                                        nexoRequest.InputRequest, inputReceiver);
                                final TimeoutConfig config = NexoProtocolHandler.createTimeoutCallback(
                                        DialogueType.DEVICE, primitiveMaxInputTime, timeout, nexoRequest.MessageHeader.SaleID);
                                // The timeout configuration goes out before InputRequestNotifier
                                // runs, so it is already registered when the input request is
                                // dispatched.
                                messageSender.sendResponse(config);
                            }
                            InputRequestNotifier.dispatch(session, nexoRequest.MessageHeader, nexoRequest.InputRequest, inputReceiver);
                            break;
                        case Display:
                            // Passing 0 sets the service timeout to 60 for display requests; print
                            // requests below do the same.
                            extendServiceTimeout(0);
                            final DisplayRequest displayRequest = nexoRequest.DisplayRequest;
                            // The acknowledgement is sent before the display is dispatched, and
                            // only if at least one output leaves ResponseRequiredFlag unset or
                            // sets it to true.
                            if (requiresResponse(displayRequest)) {
                                final String nexoDisplayResponse = NexoMessageEnvelopeConverter.convertResponseToJson(
                                        DisplayResponses.createNexoResponse(nexoRequest.MessageHeader, nexoRequest.DisplayRequest)
                                        );
                                messageSender.sendMessage(nexoDisplayResponse, null);
                            }
                            DisplayRequestNotifier.dispatch(
                                    session,
                                    nexoRequest.MessageHeader,
                                    nexoRequest.DisplayRequest);
                            break;
                        case Print:
                            extendServiceTimeout(0);
                            final PrintRequest printRequest = nexoRequest.PrintRequest;
                            // On this accepted path, only ResponseMode Immediate gets a reply at
                            // this point. Other modes send nothing here.
                            if (printRequest.PrintOutput.ResponseMode == ResponseMode.Immediate) {
                                final String nexoPrintResponse = NexoMessageEnvelopeConverter.convertResponseToJson(
                                        PrintResponseFactory.buildNexoPrintResponse(nexoRequest.MessageHeader, printRequest));
                                messageSender.sendMessage(nexoPrintResponse, null);
                            }
                            // The receiver carries the sender, header and PrintRequest, and is
                            // handed to PrintRequestHandler along with the session.
                            PrintReceiverHandler receiver = new PrintReceiverHandler(messageSender, nexoRequest.MessageHeader, 
                                    nexoRequest.PrintRequest);
                            PrintRequestHandler.handlePrintRequest(session, nexoRequest.MessageHeader, 
                                    nexoRequest.PrintRequest, receiver);
                            break;
                        // Device categories other than Input, Display and Print are logged and get
                        // no reply.
                        default:
                            log.error("TerminalId: {}, EcrId: {}, Unhandled device request category: '{}'", 
                                    nexoRequest.MessageHeader.POIID, nexoRequest.MessageHeader.SaleID, 
                                    nexoRequest.MessageHeader.MessageCategory);
                    }
                }
                else {
                    // Rejection branch for a device request outside the service dialogue. Input
                    // requests are always answered with a NotAllowed error; display and print
                    // requests only when they expect a response.
                    final MessageCategory category = nexoRequest.MessageHeader.MessageCategory;
                    if (category == MessageCategory.Input) {
                        final String nexoInputResponse = NexoMessageEnvelopeConverter.convertResponseToJson(
                                InputResponses.createNexoErrorResponse(nexoRequest.MessageHeader, 
                                        nexoRequest.InputRequest, ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue")
                                );
                        messageSender.sendMessage(nexoInputResponse, null);
                    }
                    else if (category == MessageCategory.Display) {
                        final DisplayRequest displayRequest = nexoRequest.DisplayRequest;
                        if (requiresResponse(displayRequest)) {
                            final String nexoDisplayResponse = NexoMessageEnvelopeConverter.convertResponseToJson(
                                    DisplayResponses.createNexoErrorResponse(nexoRequest.MessageHeader, nexoRequest.DisplayRequest, 
                                            ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue")
                                    );
                            messageSender.sendMessage(nexoDisplayResponse, null);
                        }
                        else {
                            log.debug("TerminalId: {}, EcrId: {}, Discarding display request without sending response", 
                                    nexoRequest.MessageHeader.POIID, nexoRequest.MessageHeader.SaleID);
                        }
                    }
                    else if (category == MessageCategory.Print) {
                        final PrintRequest printRequest = nexoRequest.PrintRequest;
                        // This test is wider than on the accepted path: any mode other than
                        // NotRequired, not only Immediate, receives the NotAllowed reply.
                        if (printRequest.PrintOutput.ResponseMode != ResponseMode.NotRequired) {
                            final String nexoPrintResponse = NexoMessageEnvelopeConverter.convertResponseToJson(
                                    PrintResponseFactory.buildNexoErrorPrintResponse(nexoRequest.MessageHeader, 
                                    printRequest, ErrorCondition.NotAllowed, "Forbidden request, not part of service dialogue"));
                            messageSender.sendMessage(nexoPrintResponse, null);
                        }
                        else {
                            log.warn("TerminalId: {}, EcrId: {}, Discarding print request without sending response", 
                                    nexoRequest.MessageHeader.POIID, nexoRequest.MessageHeader.SaleID);
                        }
                    }
                    else {
                        // Categories with no NotAllowed response builder are logged and dropped.
                        log.error("TerminalId: {}, EcrId: {}, NotAllowed response not implemented for message category: '{}'", 
                                nexoRequest.MessageHeader.POIID, nexoRequest.MessageHeader.SaleID, 
                                category);
                    }
                }
                break;
            case Service:
                // Service-class requests from the terminal are logged and otherwise ignored.
                log.error("TerminalId: {}, EcrId: {}, Handling of received service request not implemented ",
                        nexoRequest.MessageHeader.POIID, nexoRequest.MessageHeader.SaleID);
                break;            
            case Event:
                // Events are dispatched whether or not a service dialogue is in progress.
                EventNotifier.dispatch(session, nexoRequest.MessageHeader, nexoRequest.EventNotification, listener, messageSender);
                break;
            default:
                break;
        }        
        
    }
    
    /**
     * Walks the request, InputRequest, InputData and MaxInputTime in turn, stopping at the first
     * null. This returns 0 when any level is absent, and callers treat 0 as "no input time limit".
     */
    private static int getMaxInputTime(final NexoSaleToPOIRequest nexoRequest) {

        if (nexoRequest != null && nexoRequest.InputRequest != null && nexoRequest.InputRequest.InputData != null 
                && nexoRequest.InputRequest.InputData.MaxInputTime != null) {
            return nexoRequest.InputRequest.InputData.MaxInputTime;
        }
        return 0;
    }
    
    /**
     * Sets the service dialogue timeout to the specified duration plus 60.
     * @param duration additional duration
     */
    private void extendServiceTimeout(final int duration) {

        // Called with 0 for display and print, and with MaxInputTime for timed input. For example,
        // a MaxInputTime of 45 gives 105.
        messageSender.setDialogueTimeout(DialogueType.SERVICE, duration + 60);
    }

    /**
     * Returns true at the first output that needs a response, and false only when every output
     * sets the flag to false. An empty DisplayOutput list therefore gives false.
     */
    private static boolean requiresResponse(final DisplayRequest request) {

        for (DisplayOutput output: request.DisplayOutput) {
            // Response is required if response required flag not configured
            if (output.ResponseRequiredFlag == null || output.ResponseRequiredFlag) {
                return true;
            }
        }
        return false;
    }

}
