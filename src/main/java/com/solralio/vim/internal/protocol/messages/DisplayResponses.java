/*
 * Builds replies to a display request in two envelope types, Epas and Nexo, each as a success or a
 * failure. Every public method returns null and logs when the request is null. Otherwise it copies
 * the header with cloneAsResponse and builds one output result per DisplayOutput entry in the
 * request. One Response object, either Success or Failure with the error details, is built per
 * reply and shared by every output result.
 */
package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.display_output.DisplayOutput;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.display.DisplayRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.DisplayResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.display.OutputResult;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helpers; the only field is the logger.
 */
public class DisplayResponses {

    /**
     * Used only to report a missing DisplayRequest.
     */
    private final static Logger logger = LoggerFactory.getLogger(DisplayResponses.class);

    /**
     * Throwing here blocks instantiation, even through reflection.
     */
    private DisplayResponses() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The header must be non-null because cloneAsResponse is called on it; only the request is
     * checked.
     */
    public static EpasSaleToPOIResponse createEpasResponse(MessageHeader header, DisplayRequest request) {

        if (isRequestMissing(request)) {
            return null;
        }

        EpasSaleToPOIResponse r = new EpasSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        // Two null arguments make createResponse return a plain Success.
        r.DisplayResponse = createDisplayResponse(request, createResponse(null, null));
        return r;
    }

    /**
     * If error is null the reply is still a Success and additionalResponse is dropped, because
     * createResponse keys only on the error.
     */
    public static EpasSaleToPOIResponse createEpasErrorResponse(MessageHeader header, DisplayRequest request,
                                                                ErrorCondition error, String additionalResponse) {

        if (isRequestMissing(request)) {
            return null;
        }

        EpasSaleToPOIResponse r = new EpasSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.DisplayResponse = createDisplayResponse(request, createResponse(error, additionalResponse));
        return r;
    }

    public static NexoSaleToPOIResponse createNexoResponse(MessageHeader header, DisplayRequest request) {

        if (isRequestMissing(request)) {
            return null;
        }

        NexoSaleToPOIResponse r = new NexoSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.DisplayResponse = createDisplayResponse(request, createResponse(null, null));
        return r;
    }

    public static NexoSaleToPOIResponse createNexoErrorResponse(MessageHeader header, DisplayRequest request,
                                                                ErrorCondition error, String additionalResponse) {

        if (isRequestMissing(request)) {
            return null;
        }

        NexoSaleToPOIResponse r = new NexoSaleToPOIResponse();
        r.MessageHeader = header.cloneAsResponse();
        r.DisplayResponse = createDisplayResponse(request, createResponse(error, additionalResponse));
        return r;
    }

    /**
     * Callers turn a true result into a null return instead of an exception, so they must check
     * for null.
     */
    private static boolean isRequestMissing(DisplayRequest request) {

        if (null == request) {
            logger.error("Error creating DisplayResponse message. DisplayRequest is null.");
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

    private static DisplayResponse createDisplayResponse(DisplayRequest request, Response response) {

        DisplayResponse r = new DisplayResponse();
        r.OutputResult = createOutputResults( request, response);
        return r;
    }

    private static OutputResult[] createOutputResults(DisplayRequest request, Response response) {

        List<OutputResult> results = new ArrayList<>();

        // One result is built per DisplayOutput entry, in request order. An empty collection gives
        // an empty array, and a null one throws a NullPointerException.
        for (DisplayOutput output : request.DisplayOutput) {

            results.add(createOutputResult(output, response));
        }
        // The array is sized exactly to the list, so toArray fills it in place.
        return results.toArray(new OutputResult[results.size()]);
    }

    private static OutputResult createOutputResult( final DisplayOutput output, Response response) {

        OutputResult r = new OutputResult();
        r.Device = output.Device;
        r.InfoQualify = output.InfoQualify;
        // The same Response instance is shared by every output result, so changing it through one
        // result changes them all.
        r.Response = response;
        return r;
    }
}
