/*
 * Declares the outgoing side of a device dialogue. Handlers such as the input and print receivers
 * call it with the original message header and request to send back the ECR's text, signature,
 * confirmation, cancellation or print result. The input handler sets the dialogue type to DEVICE
 * before each answer.
 */
package com.solralio.vim.internal.protocol;

import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;

/**
 * Takes the ECR's answers to device requests and controls the dialogue.
 */
public interface EcrResponder {

    void sendResponse(TimeoutConfig config);

	void sendSignatureInput(MessageHeader header, InputRequest request, Signature signature);

    void sendConfirmation(MessageHeader header, InputRequest request, ConfirmType confirm);

    void sendTextInput(MessageHeader header, InputRequest request, String text);

    void sendPrintSuccess(MessageHeader header, PrintRequest request);

    void setDialogueType(DialogueType type);

    void setDialogueTimeout(DialogueType type, int duration);

    void sendMessage(String message, TimeoutConfig config);

	/**
	 * The string carries a cancel reason; the input handler passes "User cancellation".
	 */
	void sendInputCancel(MessageHeader header, InputRequest request, String string);

	void sendPrintFailure(MessageHeader header, PrintRequest request);

    void disconnectDevice();

    void resumeKeepAlive();

    void pauseKeepAlive();

}
