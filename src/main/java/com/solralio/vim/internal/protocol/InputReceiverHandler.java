/*
 * Receives the ECR's answer to one device input request and forwards it to the responder together
 * with the header and request the handler was built for. Each input method first returns silently
 * once onTimeout has set the timedOut flag. It then rejects null input and input that does not
 * match the request's input command, and only then logs, sets the dialogue type to DEVICE and
 * sends. The class implements both the input receiver and the timeout listener roles, and the
 * timedOut flag links the two.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.TimeoutReason;
import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.api.device_requests.input.InputReceiver;
import com.solralio.vim.api.device_requests.input.InputRequestType;
import com.solralio.vim.api.listeners.TimeoutListener;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Passes the ECR's input for a device input request on to the responder.
 */
public class InputReceiverHandler implements InputReceiver, TimeoutListener {

    private static final Logger logger = LoggerFactory.getLogger(InputReceiverHandler.class);

    private final EcrResponder responder;
    private final MessageHeader header;
    private final InputRequest request;

    /**
     * Set only by onTimeout and never cleared, so after a timeout every later input call returns
     * without sending or throwing, even for null input.
     */
    private boolean timedOut = false;

    public InputReceiverHandler(final EcrResponder responder, final MessageHeader header, final InputRequest request) {
        this.responder = responder;
        this.header = header;
        this.request = request;
    }

    @Override
    public void inputText(final String text) {

        // Ignore input if request has timed out
        if (timedOut) {
            return;
        }

        if (text == null) {
            logger.error("Text input is null");
            throw new NullPointerException("Text input is null");
        }

        // Only Email, Password and Text requests take free text. A null request type, from a
        // missing request or missing InputData, also fails this check and throws
        // IllegalStateException.
        InputRequestType requestType = getInputRequestType();
        if (requestType != InputRequestType.Email &&
                requestType != InputRequestType.Password &&
                requestType != InputRequestType.Text) {
            final String msg = "Text input not valid input for InputRequestType: " + requestType;
            logger.error(msg);
            throw new IllegalStateException(msg);
        }

        // Passwords are not written to the log
        final String loggedText = requestType == InputRequestType.Password ? "****" : text;
        logger.info("TerminalId: {}, EcrId: {}, Input text entered. Text: '{}'", header.POIID, header.SaleID, loggedText);
        // The dialogue type is switched to DEVICE before the answer goes out through the
        // responder.
        notifyDialogueDevice();
        responder.sendTextInput(header, request, text);
    }

    @Override
    public void inputSignature(final Signature signature) {

        // Ignore input if request has timed out
        if (timedOut) {
            return;
        }

        if (signature == null) {
            logger.error("Signature input is null");
            throw new NullPointerException("Signature input is null");
        }

        InputRequestType requestType = getInputRequestType();
        if (requestType != InputRequestType.SignatureCapture) {
            final String msg = "Signature input not valid input for InputRequestType: " + requestType;
            logger.error(msg);
            throw new IllegalStateException(msg);
        }

        logger.info("TerminalId: {}, EcrId: {}, Input signature entered. Signature: {}",
                header.POIID, header.SaleID, signature);
        notifyDialogueDevice();
        responder.sendSignatureInput(header, request, signature);

    }

    @Override
    public void inputConfirmation(final ConfirmType confirm) {

        // Ignore input if request has timed out
        if (timedOut) {
            return;
        }

        if (confirm == null) {
            logger.error("ConfirmType input is null");
            throw new NullPointerException("ConfirmType input is null");
        }

        InputRequestType requestType = getInputRequestType();
        if (requestType != InputRequestType.Confirmation) {
            final String msg = "Confirmation input not valid input for InputRequestType: " + requestType;
            logger.error(msg);
            throw new IllegalStateException(msg);
        }

        logger.info("TerminalId: {}, EcrId: {}, Input verification entered. Type: {}",
                header.POIID, header.SaleID, confirm);
        notifyDialogueDevice();
        responder.sendConfirmation(header, request, confirm);

    }

    @Override
    public void inputCancel() {

        // Ignore input if request has timed out
        if (timedOut) {
            return;
        }

        logger.info("TerminalId: {}, EcrId: {}, Input cancelled by ECR.", header.POIID, header.SaleID);
        notifyDialogueDevice();
        // Cancellation has no request-type check, so it is accepted for any request, including one
        // with no InputData.
        responder.sendInputCancel(header, request, "User cancellation");

    }

    /**
     * Maps the protocol input command to the API request type. It returns null when the request or
     * its InputData is missing, which makes every type-checked input method throw.
     */
    private InputRequestType getInputRequestType() {
        if (request != null && request.InputData != null) {
            return ProtocolConverter.convertInputCommand(request.InputData.InputCommand);
        }
        return null;
    }

    private void notifyDialogueDevice() {
        responder.setDialogueType(DialogueType.DEVICE);
    }

    @Override
    public void onTimeout(TimeoutReason reason) {
        // Only raises the flag: nothing is sent to the responder here, and the flag has no reset.
        timedOut = true;
    }

}
