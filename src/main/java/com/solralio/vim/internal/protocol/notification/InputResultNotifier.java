/*
 * Delivers the outcome of an Input dialogue to the ECR's InputResultListener, either from a
 * terminal InputResponse in handle or from locally supplied parameters in notifyFailure. handle
 * checks the session for the listener, calls session.resume() on every path, and lets
 * InputResultMapper turn the response into a success or failure result. Results are logged and
 * passed to the listener on a new thread, and unrecognised result values are only logged.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.InputResultListener;
import com.solralio.vim.api.parameters.InputParameters;
import com.solralio.vim.api.results.InputFailureResult;
import com.solralio.vim.api.results.InputResult;
import com.solralio.vim.internal.mapping.InputResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.input.InputRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.input.InputResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputResultNotifier {
    private static final Logger logger =
            LoggerFactory.getLogger(InputResultNotifier.class);

    private InputResultNotifier() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(DialogueSession session, MessageHeader requestHeader,
                              InputRequest request, MessageHeader responseHeader,
                              InputResponse response) {

        // When no listener is registered, the response is logged and dropped, yet resume still
        // runs, as it does on the normal path.
        if (!session.supports(InputResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received InputResponse. No InputResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.resume();
            return;
        }

        InputResultListener listener = session.getService(InputResultListener.class);
        // resume runs after the listener lookup and before any result is built, so it has already
        // happened if the mapping below throws.
        session.resume();

        switch (response.InputResult.Response.Result) {
            case Success:
                InputResult successResult =
                        InputResultMapper.mapInputResult(responseHeader, response);
                logger.info("TerminalId: {}, EcrId: {}, Input success: {}",
                        successResult.getTerminalId(), successResult.getEcrId(), successResult);
                new Thread(() -> listener.onSuccess(successResult)).start();
                break;
            case Failure:
                // Unlike the success mapping, the failure mapping also receives the original
                // request, so request data is available alongside the response header.
                InputFailureResult failureResult =
                        InputResultMapper.buildInputFailure(request, responseHeader, response);
                logFailure(failureResult);
                postFailure(listener, failureResult);
                break;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled InputResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID,
                        response.InputResult.Response.Result);
                break;
        }
    }

    private static void logFailure(InputFailureResult failureResult) {
        logger.info("TerminalId: {}, EcrId: {}, Input failure: {}",
                failureResult.getTerminalId(), failureResult.getEcrId(), failureResult);
    }

    /**
     * Builds a failure without a terminal response, from the parameters, the caller's terminal id
     * and the error, and posts it the same way as handle's failures.
     */
    public static void notifyFailure(
            InputParameters parameters,
            String terminalId,
            InputResultListener listener,
            FailureErrorType error,
            String additionalReason) {

        InputFailureResult result =
                InputResultMapper.inputFailureFromParameters(parameters, terminalId, error, null);
        logFailure(result);
        postFailure(listener, result);
    }

    /**
     * One new thread per callback keeps listener code off the caller's thread.
     */
    private static void postFailure(InputResultListener listener, InputFailureResult result) {
        new Thread(() -> listener.onFailure(result)).start();
    }
}
