/*
 * Passes the outcome of a PrintResponse, or a locally built print failure, to the ECR's
 * PrintResultListener. handle looks up the listener, builds a PrintResult or PrintFailureResult
 * from the response header, logs it, and calls the listener directly on the current thread, so
 * handle returns only after the listener does. No path here suspends or resumes the session, and
 * an unrecognised result is only logged.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.PrintResultListener;
import com.solralio.vim.api.parameters.PrintParameters;
import com.solralio.vim.api.results.PrintFailureResult;
import com.solralio.vim.api.results.PrintResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.print.PrintRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.print.PrintResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintResultNotifier {
    private static final Logger logger =
            LoggerFactory.getLogger(PrintResultNotifier.class);

    private PrintResultNotifier() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(DialogueSession session, MessageHeader requestHeader,
                              PrintRequest request, MessageHeader responseHeader,
                              PrintResponse response) {

        // Without a listener the response is logged and dropped, and the session is left as it is.
        if (!session.supports(PrintResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received PrintResponse. No PrintResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            return;
        }

        PrintResultListener listener = session.getService(PrintResultListener.class);

        switch (response.Response.Result) {
            case Success:
                PrintResult successResult = new PrintResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .build();

                logger.info("TerminalId: {}, EcrId: {}, Print success: {}",
                        successResult.getTerminalId(), successResult.getEcrId(), successResult);
                // The callback runs synchronously, so an exception thrown by the listener
                // propagates out of handle to its caller.
                listener.onSuccess(successResult);
                break;
            case Failure:
                PrintFailureResult failureResult = new PrintFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, responseHeader))
                        .additionalReason(response.Response.AdditionalResponse)
                        .build();

                logFailure(failureResult);
                listener.onFailure(failureResult);
                break;
            // An unrecognised result reaches no listener callback, so the ECR receives no
            // notification for this response.
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled PrintResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }

    private static void logFailure(PrintFailureResult failureResult) {
        logger.info("TerminalId: {}, EcrId: {}, Print failure: {}",
                failureResult.getTerminalId(), failureResult.getEcrId(), failureResult);
    }

    /**
     * Builds a failure from the ECR id in the parameters and the given terminal id and error, then
     * logs it and calls the listener on the calling thread.
     */
    public static void notifyFailure(
            PrintParameters parameters,
            String terminalId,
            PrintResultListener listener,
            FailureErrorType error,
            String additionalReason) {
        PrintFailureResult result =new PrintFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(error)
                .additionalReason(null)
                .build();
        logFailure(result);
        // As in handle, this blocks until the listener's onFailure returns.
        listener.onFailure(result);
    }
}
