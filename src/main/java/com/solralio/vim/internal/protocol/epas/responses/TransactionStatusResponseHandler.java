/*
 * Passes an EPAS transaction status response to the session's TransactionStatusResultListener.
 * handle suspends the session on both branches. It maps Success or Failure through
 * TransactionStatusMapper, logs at info, and calls the listener on a newly started thread. Success
 * notification is written inline, while failures go through notifyFailure. reportFailure uses the
 * same failure helper for results built from TransactionStatusParameters instead of a response.
 */
package com.solralio.vim.internal.protocol.epas.responses;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;
import com.solralio.vim.internal.mapping.TransactionStatusMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.transaction_status.EpasTransactionStatusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionStatusResponseHandler {
    private static final Logger logger = LoggerFactory.getLogger(TransactionStatusResponseHandler.class);

    private TransactionStatusResponseHandler() {
        // Utility class
        throw new IllegalStateException("Utility class");
    }

    public static void handle(final DialogueSession dialogueSession, final MessageHeader requestHeader,
                              final TransactionStatusRequest originalRequest, final MessageHeader responseHeader,
                              final EpasTransactionStatusResponse response) {

        // Notifying about response
        if (dialogueSession.supports(TransactionStatusResultListener.class)) {

            // The listener is resolved before the session is suspended on the next step. The
            // suspension therefore precedes mapping and happens even if a mapper call throws.
            final TransactionStatusResultListener listener = dialogueSession.getService(
                    TransactionStatusResultListener.class);

            // Suspending the service
            dialogueSession.suspend();

            // Handling all valid response result types
            switch (response.Response.Result) {
                case Success: {
                    // Both the success and the failure results are built only from the response
                    // header and body. originalRequest and requestHeader are not consulted here.
                    final TransactionStatusResult transactionStatusResult = TransactionStatusMapper.fromEpasTransactionStatus(responseHeader, response);
                    logger.info("TerminalId: {}, EcrId: {}, TransactionStatus success: {}",
                            transactionStatusResult.getTerminalId(), transactionStatusResult.getEcrId(), transactionStatusResult);

                    // The thread is started after the log line, so the success entry is always
                    // written before onSuccess can run.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(transactionStatusResult);
                        }
                    }).start();
                    break;
                }
                // Handled by the same helpers reportFailure uses, so the listener cannot tell a
                // terminal-reported failure from a locally built one by how it arrives.
                case Failure: {
                    final TransactionStatusFailureResult failureResult = TransactionStatusMapper.toEpasFailureResult(responseHeader, response);
                    logFailure(failureResult);
                    notifyFailure(listener, failureResult);
                    break;
                }
                // Results other than Success and Failure produce no callback. The session stays
                // suspended and only an error is logged.
                default:
                    logger.error("TerminalId: {}, EcrId: {}, Unhandled TransactionStatusResponse result: '{}'",
                            responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                    break;
            }
        } else {
            // Ids come from the response header, POIID and SaleID, because no mapped result exists
            // on this path.
            logger.error(
                    "TerminalId: {}, EcrId: {}, Unable to notify ECR about received TransactionStatusResponse. "
                            + "No TransactionStatusResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);

            // Suspending the service, if it can't find any listener
            dialogueSession.suspend();
        }
    }

    private static void logFailure(final TransactionStatusFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Transaction status failure: {}", result.getTerminalId(),
                result.getEcrId(), result);
    }

    /**
     * Builds the failure from the original status parameters, message and error type, then logs it
     * and hands it to the listener on a new thread.
     */
    public static void reportFailure(final TransactionStatusParameters originalParameters,
            final String detailedErrorMessage, final TransactionStatusResultListener listener,
            final FailureErrorType type, final String errorDetails) {
        TransactionStatusFailureResult result = TransactionStatusMapper.createFailureResult(originalParameters,
                detailedErrorMessage, type, null);

        logFailure(result);
        notifyFailure(listener, result);
    }

    /**
     * Every failure gets a dedicated thread. handle and reportFailure return before onFailure has
     * necessarily started.
     */
    private static void notifyFailure(
            final TransactionStatusResultListener listener, final TransactionStatusFailureResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
