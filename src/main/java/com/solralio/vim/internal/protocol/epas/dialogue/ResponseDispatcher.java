/*
 * Routes each parsed terminal response to the handler for its message class and category, after
 * checking that it answers the request the shared EpasRequestHolder is waiting on. Service
 * responses are compared with the holder's current request by MessageCategory and ServiceID.
 * Device responses are compared with its follow-up request by MessageCategory and DeviceID. A
 * response that fails a check is logged and dropped. A matching one first sets the dialogue type
 * on the EcrResponder, then passes the request and response pair, with both headers, to a static
 * handler. Event-class responses are only logged.
 */
package com.solralio.vim.internal.protocol.epas.dialogue;

import com.solralio.vim.api.terminal_information.terminal_connection.ConnectionManagementType;
import com.solralio.vim.internal.mapping.EpasRequestHolder;
import com.solralio.vim.internal.protocol.DialogueType;
import com.solralio.vim.internal.protocol.EcrResponder;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;
import com.solralio.vim.internal.protocol.messages.TransactionStatusMessageFactory;
import com.solralio.vim.internal.protocol.notification.AdminResponseHandler;
import com.solralio.vim.internal.protocol.notification.AccountSelectionResponseHandler;
import com.solralio.vim.internal.protocol.notification.BalanceInquiryResponseHandler;
import com.solralio.vim.internal.protocol.notification.CardInfoResponseHandler;
import com.solralio.vim.internal.protocol.notification.EnableServiceResultNotifier;
import com.solralio.vim.internal.protocol.notification.InputResultNotifier;
import com.solralio.vim.internal.protocol.notification.LogoutResultNotifier;
import com.solralio.vim.internal.protocol.notification.PrintResultNotifier;
import com.solralio.vim.internal.protocol.notification.ReconciliationResultNotifier;
import com.solralio.vim.internal.protocol.epas.responses.AccountOperationSelectionResponseHandler;
import com.solralio.vim.internal.protocol.epas.responses.LoginResponseHandler;
import com.solralio.vim.internal.protocol.epas.responses.PaymentResponseHandler;
import com.solralio.vim.internal.protocol.epas.responses.ReversalResponseHandler;
import com.solralio.vim.internal.protocol.epas.responses.TransactionStatusResponseHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dispatches the response from the terminal to the relevant handler.
 *
 */
public class ResponseDispatcher {

    /**
     * Every log line carries the terminal id, and some also carry the ECR id, so that messages
     * from several terminals can be told apart.
     */
    private static final Logger logger = LoggerFactory.getLogger(ResponseDispatcher.class);

    /**
     * Shared dialogue state: its current request and follow-up request are what incoming responses
     * are matched against. It is also passed to every handler, and suspended or resumed when a
     * category has no handler.
     */
    private final EpasRequestHolder dialogue;
    /**
     * Used here for two things: the terminal id in log messages, and the connection management
     * type that decides whether a successful logout closes the transport.
     */
    private final TransactionStatusMessageFactory terminalConnection;
    /**
     * Receives the dialogue type (SERVICE or DEVICE) before each handler runs, and the disconnect
     * call after a successful per-session logout.
     */
    private final EcrResponder transportSession;

    /**
     * Constructor.
     *
     * @param dialogue           The current dialogue.
     * @param terminalConnection The terminal connection.
     * @param transportSession   The transport session.
     */
    public ResponseDispatcher(EpasRequestHolder dialogue, TransactionStatusMessageFactory terminalConnection, EcrResponder transportSession) {
        // The references are stored as given and are not checked for null. Every path through
        // handleResponse dereferences dialogue, and the error paths also use terminalConnection.
        this.dialogue = dialogue;
        this.terminalConnection = terminalConnection;
        this.transportSession = transportSession;
    }

    /**
     * Main logic for processing the response from the terminal.
     *
     * @param response The incoming response from the terminal to be processed.
     */
    public final void handleResponse(EpasSaleToPOIResponse response) {

        // The response header and its MessageClass must be non-null, because a Java switch on a
        // null enum throws NullPointerException. A MessageClass outside Service, Device and Event
        // matches no case, so the method returns without logging.
        switch (response.MessageHeader.MessageClass) {
            case Service:
                // The pending request is read once, so the checks and the handler all see the same
                // object even if the holder changes during dispatch.
                EpasSaleToPOIRequest request = dialogue.getEpasRequest();

                // The null test must come first. Both matchesCategory and matchesServiceId read
                // request.MessageHeader, and the short-circuiting || keeps them from running on a
                // null request.
                if (request == null ||
                        !matchesCategory(request, response) ||
                        !matchesServiceId(request, response)) {

                    // The checks are repeated in the same order to choose the log message, so only
                    // the first failing check is reported. For example, if both headers say
                    // Payment but the request ServiceID is "12" and the response's is "13", the
                    // third branch logs both ServiceIDs.
                    if (request == null) {
                        logger.error("TerminalId: {}, Received unexpected service response. " +
                                "No service dialogue in progress. Discarding message.", terminalConnection.getTerminalId());
                    } else if (!matchesCategory(request, response)){
                        logger.error("TerminalId: {}, Received unexpected service response." +
                                " MessageCategory mismatch. Received response MessageCategory: {}" +
                                " doesn't match request MessageCategory: {}. Discarding message.",
                                terminalConnection.getTerminalId(),
                                response.MessageHeader.MessageCategory,
                                request.MessageHeader.MessageCategory);
                    } else if (!matchesServiceId(request, response)) {
                        logger.error("TerminalId: {}, Received unexpected service response." +
                                " ServiceID mismatch. Received response ServiceID: {} " +
                                "doesn't match request ServiceID: {}. Discarding message.",
                                terminalConnection.getTerminalId(),
                                response.MessageHeader.ServiceID,
                                request.MessageHeader.ServiceID);
                    }

                    // A mismatched response is dropped without touching the holder, so the request
                    // it does not answer stays pending for the real reply.
                    return;
                }

                // The categories were already checked to be equal, so the typed request body read
                // in each case belongs to the same category as the response body beside it.
                switch (response.MessageHeader.MessageCategory) {
                    case Login:
                        EpasLoginRequest loginRequest = request.LoginRequest;
                        EpasLoginResponse loginResponse = response.LoginResponse;
                        // The dialogue type is set before the handler is called in each case, so
                        // the transport already reflects a service dialogue while the handler
                        // runs.
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        // Login is the only service handler that also receives terminalConnection,
                        // alongside the holder and both headers.
                        LoginResponseHandler.handle(dialogue, terminalConnection, request.MessageHeader, loginRequest, response.MessageHeader, loginResponse);
                        break;

                    case Payment:
                        EpasPaymentRequest epasPaymentRequest = request.PaymentRequest;
                        EpasPaymentResponse epasPaymentResponse = response.PaymentResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        PaymentResponseHandler.handle(dialogue, request.MessageHeader, epasPaymentRequest, response.MessageHeader, epasPaymentResponse);
                        break;

                    case Reversal:
                        EpasReversalRequest reversalRequest = request.ReversalRequest;
                        EpasReversalResponse reversalResponse = response.ReversalResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        ReversalResponseHandler.handle(dialogue, request.MessageHeader, reversalRequest, response.MessageHeader, reversalResponse);
                        break;

                    case TransactionStatus:
                        TransactionStatusRequest transactionStatusRequest = request.TransactionStatusRequest;
                        EpasTransactionStatusResponse transactionStatusResponse = response.TransactionStatusResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        TransactionStatusResponseHandler.handle(dialogue, request.MessageHeader, transactionStatusRequest, response.MessageHeader, transactionStatusResponse);
                        break;

                    case Logout:
                        LogoutRequest logoutRequest = request.LogoutRequest;
                        LogoutResponse logoutResponse = response.LogoutResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        LogoutResultNotifier.handle(dialogue, request.MessageHeader, logoutRequest, response.MessageHeader, logoutResponse);

                        // This reads logoutResponse.Response.Result directly, so both must be
                        // present once a Logout response has passed matching. The connection is
                        // closed only when the terminal is managed per session and the logout
                        // result is Success; any other result keeps the connection open.
                        if (terminalConnection.getConnectionManagementType() == ConnectionManagementType.ConnectionPerSession &&
                                logoutResponse.Response.Result == Result.Success) {
                            // POIID and SaleID are taken from the response header, not from the
                            // stored request, and logged as terminal id and ECR id.
                            logger.info("TerminalId: {}, EcrId: {}, Closing transport connection after successful logout",
                                    response.MessageHeader.POIID, response.MessageHeader.SaleID);

                            // The disconnect comes after LogoutResultNotifier has run, so the
                            // notifier sees the logout result while the transport is still
                            // connected.
                            transportSession.disconnectDevice();
                        }
                        break;
                    case Admin:
                        AdminRequest adminRequest = request.AdminRequest;
                        AdminResponse adminResponse = response.AdminResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        AdminResponseHandler.handleResponse(dialogue, request.MessageHeader, adminRequest, response.MessageHeader, adminResponse);
                        break;
                    case Reconciliation:
                        ReconciliationRequest reconciliationRequest = request.ReconciliationRequest;
                        ReconciliationResponse reconciliationResponse = response.ReconciliationResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        ReconciliationResultNotifier.handle(dialogue, request.MessageHeader, reconciliationRequest, response.MessageHeader, reconciliationResponse);
                        break;
                    case CardAcquisition:
                        CardAcquisitionRequest cardAcquisitionRequest = request.CardAcquisitionRequest;
                        CardAcquisitionResponse cardAcquisitionResponse = response.CardAcquisitionResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        CardInfoResponseHandler.handleResponse(dialogue, request.MessageHeader, cardAcquisitionRequest, response.MessageHeader, cardAcquisitionResponse);
                        break;
                    case EnableService:
                        EnableServiceRequest enableServiceRequest = request.EnableServiceRequest;
                        EnableServiceResponse enableServiceResponse = response.EnableServiceResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        EnableServiceResultNotifier.handle(dialogue, request.MessageHeader, enableServiceRequest, response.MessageHeader, enableServiceResponse);
                        break;
                    case BalanceInquiry:
                        BalanceInquiryRequest balanceInquiryRequest = request.BalanceInquiryRequest;
                        BalanceInquiryResponse balanceInquiryResponse = response.BalanceInquiryResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        BalanceInquiryResponseHandler.handleResponse(dialogue, request.MessageHeader, balanceInquiryRequest, response.MessageHeader, balanceInquiryResponse);
                        break;
                    case AccountSelection:
                        AccountSelectionRequest accountSelectionRequest = request.AccountSelectionRequest;
                        AccountSelectionResponse accountSelectionResponse = response.AccountSelectionResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        AccountSelectionResponseHandler.handleResponse(dialogue, request.MessageHeader, accountSelectionRequest, response.MessageHeader, accountSelectionResponse);
                        break;
                    case AccountOperationSelection:
                        EpasAccountOperationSelectionRequest accountOperationSelectionRequest = request.AccountOperationSelectionRequest;
                        AccountOperationSelectionResponse accountOperationSelectionResponse = response.AccountOperationSelectionResponse;
                        transportSession.setDialogueType(DialogueType.SERVICE);
                        AccountOperationSelectionResponseHandler.handle(dialogue, request.MessageHeader, accountOperationSelectionRequest, response.MessageHeader, accountOperationSelectionResponse);
                        break;

                    // A category with no handler leaves the dialogue type unchanged and suspends
                    // the dialogue rather than leaving it waiting for a result no handler will
                    // deliver.
                    default:
                        logger.error("TerminalId: {}, EcrId: {}, Unhandled service response category: '{}'",
                                terminalConnection.getTerminalId(), response.MessageHeader.SaleID, response.MessageHeader.MessageCategory);
                        dialogue.suspend();
                }
                break;

            case Device:
                // Device responses are matched against the follow-up request, not the main service
                // request. A device exchange such as input or print can therefore be answered
                // while a service request is still pending.
                EpasSaleToPOIRequest followUpRequest = dialogue.getEpasFollowUpRequest();

                // This check has the same shape as the service path, with DeviceID in place of
                // ServiceID. A null follow-up request is caught first, so the header reads in the
                // two helpers never see a null request.
                if (followUpRequest == null ||
                        !matchesCategory(followUpRequest, response) ||
                        !matchesDeviceId(followUpRequest, response)) {

                    // As on the service path, only the first failing check is logged, in the order
                    // null, category, then DeviceID.
                    if (followUpRequest == null) {
                        logger.error("TerminalId: {}, Received unexpected device response. " +
                                "No device dialogue in progress. Discarding message.", terminalConnection.getTerminalId());
                    } else if (!matchesCategory(followUpRequest, response)){
                        logger.error("TerminalId: {}, Received unexpected device response." +
                                " MessageCategory mismatch. Received response MessageCategory: {}" +
                                " doesn't match request MessageCategory: {}. Discarding message.",
                                terminalConnection.getTerminalId(),
                                response.MessageHeader.MessageCategory,
                                followUpRequest.MessageHeader.MessageCategory);
                    } else if (!matchesDeviceId(followUpRequest, response)) {
                        logger.error("TerminalId: {}, Received unexpected device response." +
                                " DeviceID mismatch. Received response DeviceID: {} " +
                                "doesn't match request DeviceID: {}. Discarding message.",
                                terminalConnection.getTerminalId(),
                                response.MessageHeader.DeviceID,
                                followUpRequest.MessageHeader.DeviceID);
                    }

                    // The follow-up request stays in the holder, so a later device response that
                    // does match can still be handled.
                    return;
                }

                // The categories were already checked to be equal, so each case reads the request
                // body for the same category as the response body.
                switch (response.MessageHeader.MessageCategory) {
                    case Input:
                        InputRequest inputRequest = followUpRequest.InputRequest;
                        InputResponse inputResponse = response.InputResponse;
                        // This path sets the DEVICE dialogue type, where every service category
                        // above sets SERVICE.
                        transportSession.setDialogueType(DialogueType.DEVICE);
                        InputResultNotifier.handle(dialogue, followUpRequest.MessageHeader, inputRequest, response.MessageHeader, inputResponse);
                        break;

                    case Print:
                        PrintRequest printRequest = followUpRequest.PrintRequest;
                        PrintResponse printResponse = response.PrintResponse;
                        transportSession.setDialogueType(DialogueType.DEVICE);
                        PrintResultNotifier.handle(dialogue, followUpRequest.MessageHeader, printRequest, response.MessageHeader, printResponse);
                        break;

                    // An unhandled device category resumes the dialogue, where an unhandled
                    // service category suspends it.
                    default:
                        logger.error("TerminalId: {}, Unhandled device response category: '{}'",
                                terminalConnection.getTerminalId(), response.MessageHeader.MessageCategory);
                        dialogue.resume();
                }
                break;

            // Event messages are not passed to any handler and do not change the dialogue.
            case Event:
                logger.error("TerminalId: {}, Unhandled case in switch: MessageClass.Event", terminalConnection.getTerminalId());
                break;

        }
    }

    /**
     * MessageCategory is compared with ==, which is correct for Java enum constants. Two null
     * categories also compare equal here.
     */
    private static boolean matchesCategory(EpasSaleToPOIRequest request, EpasSaleToPOIResponse response) {
        return request.MessageHeader.MessageCategory == response.MessageHeader.MessageCategory;
    }

    /**
     * A request with a null ServiceID never matches. The comparison ignores case, so "ab" and "AB"
     * match. String.equalsIgnoreCase returns false for a null argument, so a response without a
     * ServiceID is rejected.
     */
    private static boolean matchesServiceId(EpasSaleToPOIRequest request, EpasSaleToPOIResponse response) {

        return request.MessageHeader.ServiceID != null &&
                request.MessageHeader.ServiceID.equalsIgnoreCase(response.MessageHeader.ServiceID);
    }

    /**
     * This applies the same rules to DeviceID: a null request DeviceID never matches, case is
     * ignored, and a null response DeviceID gives false.
     */
    private static boolean matchesDeviceId(EpasSaleToPOIRequest request, EpasSaleToPOIResponse response) {

        return request.MessageHeader.DeviceID != null &&
                request.MessageHeader.DeviceID.equalsIgnoreCase(response.MessageHeader.DeviceID);
    }
}
