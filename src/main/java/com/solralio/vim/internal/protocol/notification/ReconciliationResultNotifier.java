/*
 * Delivers reconciliation outcomes to the ECR's ReconciliationResultListener, either from a
 * terminal ReconciliationResponse in handle or from parameters in notifyFailure. handle checks for
 * the listener, suspends the session on every path, and hands the response to
 * ReconciliationResultMapper to build a success or failure result. Results are logged and passed
 * to the listener on a new thread, and other result values are only logged.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.ReconciliationResultListener;
import com.solralio.vim.api.parameters.ReconciliationParameters;
import com.solralio.vim.api.results.ReconciliationFailureResult;
import com.solralio.vim.api.results.ReconciliationResult;
import com.solralio.vim.internal.mapping.ReconciliationResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reconciliation.ReconciliationRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reconciliation.ReconciliationResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReconciliationResultNotifier {
    private static final Logger logger =
                LoggerFactory.getLogger(ReconciliationResultNotifier.class);

    private ReconciliationResultNotifier() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(DialogueSession session, MessageHeader requestHeader,
                              ReconciliationRequest request, MessageHeader responseHeader,
                              ReconciliationResponse response) {

        // With no listener the response is logged and discarded, but suspend still runs, so the
        // session state matches the normal path.
        if (!session.supports(ReconciliationResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received ReconciliationResponse. No ReconciliationResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        ReconciliationResultListener listener = session.getService(ReconciliationResultListener.class);
        // Suspension happens before the result is mapped, so it has already taken effect if the
        // mapper throws.
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                // All result fields come from the mapper, which receives the response header and
                // the full response but not the request.
                ReconciliationResult successResult = ReconciliationResultMapper.toReconciliationResult(responseHeader, response);

                logger.info("TerminalId: {}, EcrId: {}, Reconciliation success: {}",
                        successResult.getTerminalId(), successResult.getEcrId(), successResult);
                // The callback runs on a new thread, so listener code can neither block handle nor
                // throw into it.
                new Thread(() -> listener.onSuccess(successResult)).start();
                break;
            case Failure:
                ReconciliationFailureResult failureResult = ReconciliationResultMapper.toReconciliationFailureResult(responseHeader, response);
                logFailure(failureResult);
                postFailure(listener, failureResult);
                break;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled ReconciliationResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }

    private static void logFailure(ReconciliationFailureResult failureResult) {
        logger.info("TerminalId: {}, EcrId: {}, Reconciliation failure: {}",
                failureResult.getTerminalId(), failureResult.getEcrId(), failureResult);
    }

    /**
     * Reports a failure without a terminal response. The mapper builds it from the parameters, the
     * terminal id and the error, and it is then posted the same way as handle's failures.
     */
    public static void notifyFailure(
            ReconciliationParameters parameters,
            String terminalId,
            ReconciliationResultListener listener,
            FailureErrorType error,
            String additionalReason) {
        ReconciliationFailureResult result = ReconciliationResultMapper
                .createReconciliationFailureResult(parameters, terminalId, error, null);
        logFailure(result);
        postFailure(listener, result);
    }

    /**
     * Shared thread-per-callback delivery for both failure paths.
     */
    private static void postFailure(ReconciliationResultListener listener, ReconciliationFailureResult result) {
        new Thread(() -> listener.onFailure(result)).start();
    }
}
