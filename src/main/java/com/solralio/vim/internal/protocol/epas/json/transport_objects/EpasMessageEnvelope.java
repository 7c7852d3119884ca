package com.solralio.vim.internal.protocol.epas.json.transport_objects;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageClass;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageType;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.EpasSaleToPOIRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.diagnosis.DiagnosisResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.DisplayResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.OutputResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;

/**
 * The top-level message structure which represents the basis of the whole
 * JSON-based message structure
 */

public class EpasMessageEnvelope {

    /**
     * The request part of the message, if it is a request.
     */
    private EpasSaleToPOIRequest SaleToPOIRequest;

    /**
     * The response part of the message, if it is a response.
     */
    private EpasSaleToPOIResponse SaleToPOIResponse;

    /**
     * Only one of the two payload fields is set per envelope; the other stays null, so Gson omits
     * it from the serialized JSON.
     */
    public EpasMessageEnvelope(EpasSaleToPOIRequest request) {
        // Gson uses the field names as JSON keys, so SaleToPOIRequest and SaleToPOIResponse must
        // keep this exact spelling.
        SaleToPOIRequest = request;
    }

    /**
     * Parsed envelopes are built by Gson without these constructors. Such an envelope may have
     * both fields set or neither, and isValid handles both cases.
     */
    public EpasMessageEnvelope(EpasSaleToPOIResponse response) {
        SaleToPOIResponse = response;
    }

    /**
     * A request is checked first; if it is present but invalid, the response field is still tried,
     * so an envelope carrying both is accepted when either part passes.
     */
    public boolean isValid() {
        // With neither field set, this returns false.
        if (SaleToPOIRequest != null && isValidRequestMessage(SaleToPOIRequest)) {
            return true;
        } else {
            return SaleToPOIResponse != null && isValidResponseMessage(SaleToPOIResponse);
        }
    }

    private boolean isValidRequestMessage(EpasSaleToPOIRequest request) {
        // The header check must run before isValidMessageContents. Its switch reads
        // MessageCategory, which is only guaranteed non-null after this check.
        if (!isValidMessageHeader(request.MessageHeader)) {
            return false;
        }

        return isValidMessageContents(request);
    }

    private boolean isValidResponseMessage(EpasSaleToPOIResponse response) {
        if (!isValidMessageHeader(response.MessageHeader)) {
            return false;
        }

        return isValidMessageContents(response);
    }

    private boolean isValidMessageHeader(MessageHeader header) {
        // A header needs class, category, type, SaleID and POIID, plus at least one of ServiceID
        // or DeviceID; either of those two alone is enough.
        if (header == null ||
                header.MessageClass == null ||
                header.MessageCategory == null ||
                header.MessageType == null ||
                (header.ServiceID == null &&
                        header.DeviceID == null) ||
                header.SaleID == null ||
                header.POIID == null) {
            return false;
        }

        return true;
    }

    private boolean isValidMessageContents(EpasSaleToPOIRequest request) {
        MessageHeader header = request.MessageHeader;

        // MessageCategory was checked for null in isValidMessageHeader, which must run before this
        // switch or it would throw on a null category.
        switch (header.MessageCategory) {

            // Only Display, Event, Input and Print categories are accepted as incoming requests;
            // every other category, including service categories, makes the request invalid.
            case Display:
                if (!isDeviceRequest(header) || request.DisplayRequest == null) {
                    return false;
                }
                break;
            // Event is the one request category that must be an Event-class Notification rather
            // than a Device-class Request.
            case Event:
                if (!isEventNotification(header) || request.EventNotification == null) {
                    return false;
                }
                break;
            case Input:
                if (!isDeviceRequest(header) || request.InputRequest == null) {
                    return false;
                }
                break;
            case Print:
                if (!isDeviceRequest(header) || request.PrintRequest == null) {
                    return false;
                }
                break;
            // Service categories such as Admin or Payment land here, so a request carrying them is
            // never valid.
            default:
                return false;
        }

        return true;
    }

    private boolean isValidMessageContents(EpasSaleToPOIResponse response) {
        MessageHeader header = response.MessageHeader;

        // Unlike the request check, each case here breaks to the final false on failure, and a
        // category with no case, such as Event, also yields false.
        switch (header.MessageCategory) {

            case Display:
                // Only the first OutputResult entry is checked; an empty array is rejected, and
                // any later entries are not validated.
                if (isDeviceResponse(header) && response.DisplayResponse != null &&
                        response.DisplayResponse.OutputResult != null &&
                        response.DisplayResponse.OutputResult.length > 0 &&
                        isValidResponse(response.DisplayResponse.OutputResult[0].Response)) {
                    return true;
                }
                break;
            // Display, Input and Print responses must come from the Device class, while every
            // other response category below must come from the Service class.
            case Input:
                if (isDeviceResponse(header) && response.InputResponse != null &&
                        response.InputResponse.InputResult != null &&
                        isValidResponse(response.InputResponse.InputResult.Response)) {
                    return true;
                }
                break;
            case Print:
                if (isDeviceResponse(header) && response.PrintResponse != null &&
                        isValidResponse(response.PrintResponse.Response)) {
                    return true;
                }
                break;
            // Every service case follows the same rule: a Service-class Response, the matching
            // payload field, and a Response that carries a Result.
            case Admin:
                if (isServiceResponse(header) && response.AdminResponse != null &&
                        isValidResponse(response.AdminResponse.Response)) {
                    return true;
                }
                break;
            case BalanceInquiry:
                if (isServiceResponse(header) && response.BalanceInquiryResponse != null &&
                        isValidResponse(response.BalanceInquiryResponse.Response)) {
                    return true;
                }
                break;
            case CardAcquisition:
                if (isServiceResponse(header) && response.CardAcquisitionResponse != null &&
                        isValidResponse(response.CardAcquisitionResponse.Response)) {
                    return true;
                }
                break;
            case Diagnosis:
                if (isServiceResponse(header) && response.DiagnosisResponse != null &&
                        isValidResponse(response.DiagnosisResponse.Response)) {
                    return true;
                }
                break;
            case EnableService:
                if (isServiceResponse(header) && response.EnableServiceResponse != null &&
                        isValidResponse(response.EnableServiceResponse.Response)) {
                    return true;
                }
                break;
            case Login:
                if (isServiceResponse(header) && response.LoginResponse != null &&
                        isValidResponse(response.LoginResponse.Response)) {
                    return true;
                }
                break;
            case Logout:
                if (isServiceResponse(header) && response.LogoutResponse != null &&
                        isValidResponse(response.LogoutResponse.Response)) {
                    return true;
                }
                break;
            case Payment:
                if (isServiceResponse(header) && response.PaymentResponse != null &&
                        isValidResponse(response.PaymentResponse.Response)) {
                    return true;
                }
                break;
            case Reconciliation:
                if (isServiceResponse(header) && response.ReconciliationResponse != null &&
                        isValidResponse(response.ReconciliationResponse.Response)) {
                    return true;
                }
                break;
            case Reversal:
                if (isServiceResponse(header) && response.ReversalResponse != null &&
                        isValidResponse(response.ReversalResponse.Response)) {
                    return true;
                }
                break;
            case TransactionStatus:
                if (isServiceResponse(header) && response.TransactionStatusResponse != null &&
                        isValidResponse(response.TransactionStatusResponse.Response)) {
                    return true;
                }
                break;
            case AccountSelection:
                if (isServiceResponse(header) && response.AccountSelectionResponse != null &&
                        isValidResponse(response.AccountSelectionResponse.Response)) {
                    return true;
                }
                break;
            case AccountOperationSelection:
                if (isServiceResponse(header) && response.AccountOperationSelectionResponse != null &&
                        isValidResponse(response.AccountOperationSelectionResponse.Response)) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * Class and type must both match. For example, a Service-class Notification is neither a
     * service response nor a device request.
     */
    private boolean isServiceResponse(MessageHeader header) {
        return header.MessageClass == MessageClass.Service &&
                header.MessageType == MessageType.Response;
    }

    private boolean isDeviceRequest(MessageHeader header) {
        return header.MessageClass == MessageClass.Device &&
                header.MessageType == MessageType.Request;
    }

    private boolean isDeviceResponse(MessageHeader header) {
        return header.MessageClass == MessageClass.Device &&
                header.MessageType == MessageType.Response;
    }

    private boolean isEventNotification(MessageHeader header) {
        return header.MessageClass == MessageClass.Event &&
                header.MessageType == MessageType.Notification;
    }

    private boolean isValidResponse(Response response) {
        // A response counts as valid when it exists and carries a Result; other fields of Response
        // are not checked here.
        if (response == null || response.Result == null) {
            return false;
        }
        return true;
    }

    /**
     * These report which field is populated, not whether the message passed isValid.
     */
    public boolean isRequest() {
        return SaleToPOIRequest != null;
    }

    public boolean isResponse() {
        return SaleToPOIResponse != null;
    }

    /**
     * Both getters return the stored objects themselves, so changes made through them affect this
     * envelope.
     */
    public EpasSaleToPOIRequest getRequest() {
        return SaleToPOIRequest;
    }

    public EpasSaleToPOIResponse getResponse() {
        return SaleToPOIResponse;
    }
}
