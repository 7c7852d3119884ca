package com.solralio.vim.internal.protocol.messages;

import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.EpasSaleToPOIResponse;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.ErrorCondition;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Response;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.common.Result;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.NexoSaleToPOIResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to build PrintResponse message. 
 */
public class PrintResponseFactory {
    private static final Logger log = LoggerFactory.getLogger(PrintResponseFactory.class);
    
    /**
     * Private constructor. Utility class.
     */
    private PrintResponseFactory() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Builds successful EPAS PrintResponse from EPAS PrintRequest.
     * @param messageHeader request message header
     * @param printRequest request
     * @return built print response, or null if the request is null
     */
    public static EpasSaleToPOIResponse buildEpasPrintResponse(final MessageHeader messageHeader, final PrintRequest printRequest) {
        // A null request yields null rather than an exception. A null messageHeader would still
        // throw on cloneAsResponse.
        if (isNullRequest(printRequest)) {
            return null;
        }
        final EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = messageHeader.cloneAsResponse();
        // The response reuses the request's document qualifier through buildPrintResponse, so the
        // request's PrintOutput must not be null.
        response.PrintResponse = buildPrintResponse(printRequest, buildResponse(null, null));
        return response;
    }

    /**
     * Builds EPAS PrintResponse from EPAS PrintRequest with an error condition and additional response text.
     * @param messageHeader request message header
     * @param printRequest request
     * @param errorCondition error condition; null gives a successful response
     * @param displayMessage additional response text, used only with an error condition
     * @return built print response, or null if the request is null
     */
    public static EpasSaleToPOIResponse buildEpasErrorPrintResponse(final MessageHeader messageHeader, final PrintRequest printRequest,
      final ErrorCondition errorCondition, final String displayMessage) {
        if (isNullRequest(printRequest)) {
            return null;
        }
        final EpasSaleToPOIResponse response = new EpasSaleToPOIResponse();
        response.MessageHeader = messageHeader.cloneAsResponse();
        response.PrintResponse = buildPrintResponse(printRequest, buildResponse(errorCondition, displayMessage));
        return response;
    }
    
    /**
     * Builds successful NEXO PrintResponse from NEXO PrintRequest. 
     * @param messageHeader request message header
     * @param printRequest request
     * @return built print response, or null if the request is null
     */
    public static NexoSaleToPOIResponse buildNexoPrintResponse(final MessageHeader messageHeader, final PrintRequest printRequest) {
        if (isNullRequest(printRequest)) {
            return null;
        }
        final NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        response.MessageHeader = messageHeader.cloneAsResponse();
        response.PrintResponse = buildPrintResponse(printRequest, buildResponse(null, null));
        return response;
    }

    /**
     * Builds NEXO PrintResponse from NEXO PrintRequest with an error condition and additional response text.
     * @param messageHeader request message header
     * @param printRequest request
     * @param errorCondition error condition; null gives a successful response
     * @param displayMessage additional response text, used only with an error condition
     * @return built print response, or null if the request is null
     */
    public static NexoSaleToPOIResponse buildNexoErrorPrintResponse(final MessageHeader messageHeader, final PrintRequest printRequest,
      final ErrorCondition errorCondition, final String displayMessage) {
        if (isNullRequest(printRequest)) {
            return null;
        }
        final NexoSaleToPOIResponse response = new NexoSaleToPOIResponse();
        response.MessageHeader = messageHeader.cloneAsResponse();
        response.PrintResponse = buildPrintResponse(printRequest, buildResponse(errorCondition, displayMessage));
        return response;
    }
    
    /**
     * Logs the null-request case once, so every public builder reports it in the same way.
     */
    private static boolean isNullRequest(final PrintRequest printRequest) {
    	if (printRequest == null) {
        	log.error("Error creating PrintResponse message. PrintRequest is null.");
        	return true;
    	}
    	return false;
    }
    
    private static Response buildResponse(final ErrorCondition errorCondition, final String additionalResponse) {
        final Response response = new Response();
        // A null error condition means success. In that case the display message is ignored and no
        // ErrorCondition or AdditionalResponse is set.
        response.Result = (errorCondition == null) ? Result.Success : Result.Failure;
        if (errorCondition != null) {
            response.ErrorCondition = errorCondition;
            response.AdditionalResponse = additionalResponse;
        }
        return response;
    }

    private static PrintResponse buildPrintResponse(final PrintRequest printRequest, final Response response) {
    	final PrintResponse printResponse = new PrintResponse();
    	// The document qualifier is echoed from the request so that the response matches the
    	// printed document.
    	printResponse.DocumentQualifier = printRequest.PrintOutput.DocumentQualifier;
    	printResponse.Response = response;
    	return printResponse;
    }

}
