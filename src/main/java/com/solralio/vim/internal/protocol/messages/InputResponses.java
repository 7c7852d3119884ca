/*
 * Builds replies to an input request in two envelope types, Epas and Nexo: a successful text,
 * signature or confirmation reply, or an error reply. Every public method returns null and logs
 * when the request is null. Otherwise it copies the header with cloneAsResponse and joins two
 * parts. The first is an output result, present only when the request carries a DisplayOutput. The
 * second is an input result that echoes the device and InfoQualify of the request's InputData and
 * holds the collected Input. One Response object is shared by both parts, and error replies carry
 * no Input.
 */
package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.api.common.signature_capture.Signature;
import com.solralio.vim.api.device_requests.input.ConfirmType;
import com.solralio.vim.internal.converters.SignatureConverter;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputCommand;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputData;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.OutputResult;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.Input;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helpers; the only field is the logger.
 */
public class InputResponses {

    /**
     * Used only to report a missing InputRequest.
     */
    private final static Logger logger = LoggerFactory.getLogger(InputResponses.class);

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private InputResponses() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The reply echoes the request's own InputCommand, so request.InputData must be non-null here
     * as well as in createInputResult.
     */
    public static EpasSaleToPOIResponse createEpasTextResponse(MessageHeader header, InputRequest request, String text) {

        if (isRequestMissing(request)) {
            return null;
        }

        EpasSaleToPOIResponse r = new EpasSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(null, null),
                                              createTextInput(text, request.InputData.InputCommand));
        return r;
    }

    /**
     * The command is fixed to SignatureCapture whatever the request asked for, and the signature
     * is converted by SignatureConverter.
     */
    public static EpasSaleToPOIResponse createEpasSignatureResponse(MessageHeader header, InputRequest request,
                                                                    Signature signature) {
        if (isRequestMissing(request)) {
            return null;
        }

        EpasSaleToPOIResponse r = new EpasSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(null, null), createSignatureInput(signature));
        return r;
    }

    /**
     * Only ConfirmType.Yes confirms; any other value, including null, yields a false flag.
     */
    public static EpasSaleToPOIResponse createEpasConfirmResponse(MessageHeader header, InputRequest request,
                                                                  ConfirmType type) {
        if (isRequestMissing(request)) {
            return null;
        }

        EpasSaleToPOIResponse r = new EpasSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(null, null), createConfirmInput(type));
        return r;
    }

    /**
     * The input is null, so the InputResult reports the failure without any collected data. A null
     * error would still give Success, because createResponse keys only on the error.
     */
    public static EpasSaleToPOIResponse createEpasErrorResponse(MessageHeader header, InputRequest request,
                                                                ErrorCondition error, String additionalResponse) {
        if (isRequestMissing(request)) {
            return null;
        }

        EpasSaleToPOIResponse r = new EpasSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(error, additionalResponse), null);
        return r;
    }

    /**
     * Same content as createEpasTextResponse, inside the Nexo envelope.
     */
    public static NexoSaleToPOIResponse createNexoTextResponse(MessageHeader header, InputRequest request,
                                                               String text) {
        if (isRequestMissing(request)) {
            return null;
        }

        NexoSaleToPOIResponse r = new NexoSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(null, null),
                                              createTextInput(text, request.InputData.InputCommand));
        return r;
    }

    /**
     * Same content as createEpasSignatureResponse, inside the Nexo envelope.
     */
    public static NexoSaleToPOIResponse createNexoSignatureResponse(MessageHeader header, InputRequest request,
                                                                    Signature signature) {
        if (isRequestMissing(request)) {
            return null;
        }

        NexoSaleToPOIResponse r = new NexoSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(null, null), createSignatureInput(signature));
        return r;
    }

    /**
     * Same content as createEpasConfirmResponse, inside the Nexo envelope.
     */
    public static NexoSaleToPOIResponse createNexoConfirmResponse(MessageHeader header, InputRequest request,
                                                                  ConfirmType type) {
        if (isRequestMissing(request)) {
            return null;
        }

        NexoSaleToPOIResponse r = new NexoSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(null, null), createConfirmInput(type));
        return r;
    }

    /**
     * Same content as createEpasErrorResponse, inside the Nexo envelope.
     */
    public static NexoSaleToPOIResponse createNexoErrorResponse(MessageHeader header, InputRequest request,
                                                                ErrorCondition error, String additionalResponse) {
        if (isRequestMissing(request)) {
            return null;
        }

        NexoSaleToPOIResponse r = new NexoSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.InputResponse = createInputResponse(request, createResponse(error, additionalResponse), null);
        return r;
    }

    /**
     * Callers turn a true result into a null return instead of an exception, so they must check
     * for null.
     */
    private static boolean isRequestMissing(InputRequest request) {

        if (null == request) {
            logger.error("Error creating InputResponse message. InputRequest is null.");
            return true;
        }
        return false;
    }

    /**
     * The result follows the error alone: for example (null, "text") gives Success with no
     * payload, while a non-null error gives Failure carrying both the error and the payload.
     */
    private static Response createResponse(ErrorCondition isError, String payload) {

        Response r = new Response();
        r.Result = (isError == null) ? Result.Success : Result.Failure;

        // On success ErrorCondition and AdditionalResponse are left unset.
        if (isError != null) {
            r.ErrorCondition = isError;
            r.AdditionalResponse = payload;
        }
        return r;
    }

    /**
     * The text is stored as given, including null or empty values.
     */
    private static Input createTextInput(String text, InputCommand type) {

        Input i = new Input();
        i.InputCommand = type;
        i.TextInput = text;
        return i;
    }

    private static Input createSignatureInput(Signature signature) {

        Input i = new Input();
        i.InputCommand = InputCommand.SignatureCapture;
        i._vf_Signature = SignatureConverter.toTransportSignature(signature);
        return i;
    }

    private static Input createConfirmInput(ConfirmType flag) {

        Input i = new Input();
        i.InputCommand = InputCommand.GetConfirmation;
        // Comparing with == maps Yes to true and every other value to false without risking a
        // NullPointerException on null.
        i.ConfirmedFlag = (flag == ConfirmType.Yes);
        return i;
    }

    /**
     * The same Response object goes into both the output and the input result, so both always
     * report the same outcome.
     */
    private static InputResponse createInputResponse(InputRequest request, Response response, Input input) {

        InputResponse r = new InputResponse();
        r.OutputResult = createOutputResult(request.DisplayOutput, response);
        r.InputResult = createInputResult(request.InputData, response, input);
        return r;
    }

    private static OutputResult createOutputResult(DisplayOutput output, Response response) {

        // Stays null when the request had no display output, so the reply then omits the output
        // result.
        OutputResult r = null;

        if (output != null) {
            r = new OutputResult();
            r.Device = output.Device;
            r.InfoQualify = output.InfoQualify;
            r.Response = response;
        }
        return r;
    }

    private static InputResult createInputResult(InputData data, Response response, Input input) {

        InputResult r = new InputResult();
        // InputData is read without a null check, so a request without it fails here with a
        // NullPointerException.
        r.Device = data.Device;
        r.InfoQualify = data.InfoQualify;
        r.Response = response;
        // Null for error replies, which carry only the Response.
        r.Input = input;
        return r;
    }
}
