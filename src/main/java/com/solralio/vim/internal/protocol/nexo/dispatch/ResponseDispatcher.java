/*
 * Matches each Nexo response from the terminal to the request it answers, then passes the pair to
 * a handler for its category. Service responses are paired with the service request in the shared
 * NexoRequestHolder, and device responses with its follow-up request. A pair is used only when the
 * message category and the ServiceID or DeviceID (compared ignoring case) agree; otherwise the
 * response is logged with the first failing reason and dropped. Before each handler runs, the
 * EcrResponder's dialogue type is set to SERVICE or DEVICE to match the response class. A
 * successful logout can also close the transport when connections are managed per session.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch;

import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.internal.mapping.NexoRequestHolder;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.messages.TransactionStatusMessageFactory;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.AccountOperationSelectionResponseHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.LoginResponseHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.PaymentResponseHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.ReversalResponseHandler;
import com.solralio.vim.internal.protocol.nexo.dispatch.handler.TransactionStatusResponseHandler;
import com.solralio.vim.internal.protocol.notification.AccountSelectionResponseHandler;
import com.solralio.vim.internal.protocol.notification.AdminResponseHandler;
import com.solralio.vim.internal.protocol.notification.BalanceInquiryResponseHandler;
import com.solralio.vim.internal.protocol.notification.CardInfoResponseHandler;
import com.solralio.vim.internal.protocol.notification.EnableServiceResultNotifier;
import com.solralio.vim.internal.protocol.notification.InputResultNotifier;
import com.solralio.vim.internal.protocol.notification.LogoutResultNotifier;
import com.solralio.vim.internal.protocol.notification.PrintResultNotifier;
import com.solralio.vim.internal.protocol.notification.ReconciliationResultNotifier;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.NexoSaleToPOIRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches received Nexo response messages.
 */
public class ResponseDispatcher {

    private static final Logger log = LoggerFactory.getLogger(ResponseDispatcher.class);

    /**
     * Supplies both requests that responses are matched against: the service request and the
     * device follow-up request. It is also passed to every handler and is suspended or resumed
     * when a category is not handled.
     */
    private final NexoRequestHolder session;
    /**
     * Provides the terminal id for log lines and the connection management type checked after
     * logout; it is also passed to the login handler.
     */
    private final TransactionStatusMessageFactory connection;
    /**
     * Used to set the dialogue type before each handler call and to disconnect the device after a
     * qualifying logout.
     */
    private final EcrResponder messageSender;
    
    public ResponseDispatcher(final NexoRequestHolder session, final TransactionStatusMessageFactory connection,
            final EcrResponder messageSender) {

        this.session = session;
        this.connection = connection;
        this.messageSender = messageSender;
    }
    
    /**
     * The header's MessageClass picks the branch. Response classes other than Service, Event and
     * Device are ignored without logging.
     */
    public final void dispatchResponse(final NexoSaleToPOIResponse nexoResponse) {

        switch (nexoResponse.MessageHeader.MessageClass) {
            case Service:
                // Read once and used both for matching and as the request half passed to the
                // handler, so the handler sees the request that was matched.
                final NexoSaleToPOIRequest serviceRequest = session.getNexoRequest();
                // All three checks must hold. For example, a Payment response with ServiceID "ab"
                // is accepted against a held Payment request with ServiceID "AB". A held request
                // without a ServiceID never matches.
                if (serviceRequest != null && categoryMatches(serviceRequest, nexoResponse)
                        && serviceIdMatches(serviceRequest, nexoResponse)) {
                    switch (nexoResponse.MessageHeader.MessageCategory) {
                        case Login:
                            // Each handled service category first sets the dialogue type to
                            // SERVICE, then calls its handler with the request header and body and
                            // the response header and body.
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            // Login is the only service handler that also receives the connection,
                            // which is passed as the status message factory.
                            LoginResponseHandler.handleLoginResponse(session, connection,
                                    serviceRequest.MessageHeader, serviceRequest.LoginRequest,
                                    nexoResponse.MessageHeader, nexoResponse.LoginResponse);
                            break;
                        case Logout:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            LogoutResultNotifier.handle(session, serviceRequest.MessageHeader, serviceRequest.LogoutRequest,
                                    nexoResponse.MessageHeader, nexoResponse.LogoutResponse);
                            // Close transport connection if configured and logout
                            // was successful.
                            if (connection.getConnectionManagementType() == ConnectionManagementType.ConnectionPerSession &&
                                    nexoResponse.LogoutResponse.Response.Result == Result.Success) {
                                // The disconnect comes after LogoutResultNotifier has handled the
                                // response, so the logout result is processed before the transport
                                // is closed. A failed logout, or another connection management
                                // type, keeps the connection open.
                                log.info("TerminalId: {}, EcrId: {}, Closing transport connection after successful logout",
                                        nexoResponse.MessageHeader.POIID, nexoResponse.MessageHeader.SaleID);
                                this.messageSender.disconnectDevice();
                            }
                            break;
                        case Payment:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            PaymentResponseHandler.handlePaymentResponse(session, serviceRequest.MessageHeader, 
                                    serviceRequest.PaymentRequest, nexoResponse.MessageHeader, nexoResponse.PaymentResponse);
                            break;
                        case Reversal:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            ReversalResponseHandler.handleReversalResponse(session, serviceRequest.MessageHeader, 
                                    serviceRequest.ReversalRequest, nexoResponse.MessageHeader, nexoResponse.ReversalResponse);
                            break;
                        case TransactionStatus:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            TransactionStatusResponseHandler.handleTransactionStatusResponse(session, serviceRequest.MessageHeader, 
                                    serviceRequest.TransactionStatusRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.TransactionStatusResponse);
                            break;
                        case Admin:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            AdminResponseHandler.handleResponse(session, serviceRequest.MessageHeader, 
                                    serviceRequest.AdminRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.AdminResponse);
                            break;
                        case Reconciliation:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            ReconciliationResultNotifier.handle(session, serviceRequest.MessageHeader, 
                                    serviceRequest.ReconciliationRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.ReconciliationResponse);
                            break;
                        case CardAcquisition:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            CardInfoResponseHandler.handleResponse(session, serviceRequest.MessageHeader, 
                                    serviceRequest.CardAcquisitionRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.CardAcquisitionResponse);
                            break;
                        case EnableService:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            EnableServiceResultNotifier.handle(session, serviceRequest.MessageHeader, 
                                    serviceRequest.EnableServiceRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.EnableServiceResponse);
                            break;
                        case BalanceInquiry:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            BalanceInquiryResponseHandler.handleResponse(session, serviceRequest.MessageHeader, 
                                    serviceRequest.BalanceInquiryRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.BalanceInquiryResponse);
                            break;
                        case AccountSelection:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            AccountSelectionResponseHandler.handleResponse(session, serviceRequest.MessageHeader, 
                                    serviceRequest.AccountSelectionRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.AccountSelectionResponse);
                            break;
                        case AccountOperationSelection:
                            messageSender.setDialogueType(DialogueType.SERVICE);
                            AccountOperationSelectionResponseHandler.handle(session, serviceRequest.MessageHeader, 
                                    serviceRequest.AccountOperationSelectionRequest, nexoResponse.MessageHeader, 
                                    nexoResponse.AccountOperationSelectionResponse);
                            break;
                        default:
                            log.error("TerminalId: {}, EcrId: {}, Unhandled service response category: '{}'",
                                    connection.getTerminalId(), nexoResponse.MessageHeader.SaleID,
                                    nexoResponse.MessageHeader.MessageCategory);
                            // An unknown service category is logged and then suspends the session.
                            // The device branch below resumes it instead.
                            session.suspend();
                    }
                }
                else {
                    // The reasons are tested in the same order as the match condition. Only the
                    // first failing check is logged, and in every case the response is discarded
                    // without a reply.
                    if (serviceRequest == null) {
                        log.error("TerminalId: {}, Received unexpected service response. No service dialogue in progress. Discarding message.",
                                connection.getTerminalId());
                    }
                    else if (!categoryMatches(serviceRequest, nexoResponse)) {
                        log.error("TerminalId: {}, Received unexpected service response. "
                                + "MessageCategory mismatch. Received response MessageCategory: {} "
                                + "doesn't match request MessageCategory: {}. Discarding message.",
                                connection.getTerminalId(), nexoResponse.MessageHeader.MessageCategory,
                                serviceRequest.MessageHeader.MessageCategory);
                    }
                    else if (!serviceIdMatches(serviceRequest, nexoResponse)) {
                        log.error("TerminalId: {}, Received unexpected service response. "
                                + "ServiceID mismatch. Received response ServiceID: {} "
                                + "doesn't match request ServiceID: {}. Discarding message.",
                                connection.getTerminalId(), nexoResponse.MessageHeader.ServiceID,
                                serviceRequest.MessageHeader.ServiceID);
                    }
                }
                break;
            case Event:
                // Event-class responses are only logged.
                log.error("TerminalId: {}, Unhandled case in switch: MessageClass.Event", connection.getTerminalId());
                break;
            case Device:
                // Device responses are matched against the follow-up request rather than the
                // service request, and by DeviceID rather than ServiceID.
                final NexoSaleToPOIRequest followUpRequest = session.getNexoFollowUpRequest();
                if (followUpRequest != null && categoryMatches(followUpRequest, nexoResponse)
                        && deviceIdMatches(followUpRequest, nexoResponse)) {
                    switch (nexoResponse.MessageHeader.MessageCategory) {
                        case Input:
                            // Input and Print set the dialogue type to DEVICE before notifying,
                            // unlike service responses, which set SERVICE.
                            messageSender.setDialogueType(DialogueType.DEVICE);
                            InputResultNotifier.handle(session, followUpRequest.MessageHeader, 
                                    followUpRequest.InputRequest, nexoResponse.MessageHeader, nexoResponse.InputResponse);
                            break;
                        case Print:
                            messageSender.setDialogueType(DialogueType.DEVICE);
                            PrintResultNotifier.handle(session, followUpRequest.MessageHeader, 
                                    followUpRequest.PrintRequest, nexoResponse.MessageHeader, nexoResponse.PrintResponse);
                            break;
                        default:
                            log.error("TerminalId: {}, Unhandled device response category: '{}'",
                                    connection.getTerminalId(), nexoResponse.MessageHeader.MessageCategory);
                            // An unknown device category is logged and then resumes the session.
                            session.resume();
                    }
                }
                else {
                    // As in the service branch, the checks run in match order and only the first
                    // mismatch is logged before the response is dropped.
                    if (followUpRequest == null) {
                        log.error("TerminalId: {}, Received unexpected device response. No device dialogue in progress. Discarding message.",
                                connection.getTerminalId());
                    }
                    else if (!categoryMatches(followUpRequest, nexoResponse)) {
                        log.error("TerminalId: {}, Received unexpected device response. "
                                + "MessageCategory mismatch. Received response MessageCategory: {} "
                                + "doesn't match request MessageCategory: {}. Discarding message.",
                                connection.getTerminalId(), nexoResponse.MessageHeader.MessageCategory,
                                followUpRequest.MessageHeader.MessageCategory);
                    }
                    else if (!deviceIdMatches(followUpRequest, nexoResponse)) {
                        log.error("TerminalId: {}, Received unexpected device response. "
                                + "DeviceID mismatch. Received response DeviceID: {} "
                                + "doesn't match request DeviceID: {}. Discarding message.",
                                connection.getTerminalId(), nexoResponse.MessageHeader.DeviceID,
                                followUpRequest.MessageHeader.DeviceID);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares enum values by identity, so two null categories also count as equal.
     */
    private static boolean categoryMatches(final NexoSaleToPOIRequest request, final NexoSaleToPOIResponse response) {

        return request.MessageHeader.MessageCategory == response.MessageHeader.MessageCategory;
    }

    /**
     * Case-insensitive comparison. It returns false when the request has no ServiceID, and
     * equalsIgnoreCase returns false for a null argument, so a missing ServiceID on either side
     * rejects the response.
     */
    private static boolean serviceIdMatches(final NexoSaleToPOIRequest serviceRequest, final NexoSaleToPOIResponse response) {

        return serviceRequest.MessageHeader.ServiceID != null
                && serviceRequest.MessageHeader.ServiceID.equalsIgnoreCase(response.MessageHeader.ServiceID);
    }

    /**
     * Same rule as serviceIdMatches, but for DeviceID. A null DeviceID on either side, or any
     * difference other than letter case, rejects the device response.
     */
    private static boolean deviceIdMatches(final NexoSaleToPOIRequest followUpRequest, final NexoSaleToPOIResponse response) {

        return followUpRequest.MessageHeader.DeviceID != null
                && followUpRequest.MessageHeader.DeviceID.equalsIgnoreCase(response.MessageHeader.DeviceID);
    }
}
