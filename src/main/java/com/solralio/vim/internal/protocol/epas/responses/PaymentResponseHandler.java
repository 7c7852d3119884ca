/*
 * Delivers EPAS payment responses to the session's TransactionResultListener. handle suspends the
 * session whether or not the listener is available. It maps Success and Failure through
 * ResultMapper, logs including the transaction type, and calls the listener on a new thread. The
 * logging and notification helpers are package-private so ReversalResponseHandler sends its
 * results through the same code. reportFailure covers failures built from TransactionParameters
 * with no response.
 */
package com.solralio.vim.internal.protocol.epas.responses;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.mapping.ResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.payment.EpasPaymentRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.payment.EpasPaymentResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentResponseHandler {
    private static final Logger logger = LoggerFactory.getLogger(PaymentResponseHandler.class);

    private PaymentResponseHandler() {
        // Utility class
        throw new IllegalStateException("Utility class");
    }

    public static void handle(final DialogueSession dialogueSession,
                              final MessageHeader requestHeader, final EpasPaymentRequest originalRequest,
                              final MessageHeader responseHeader, final EpasPaymentResponse response) {

        // Notifying about response
        if (dialogueSession.supports(TransactionResultListener.class)) {

            // Looked up before suspension, so the session is suspended ahead of any mapping. A
            // mapper exception in the switch leaves it suspended with no callback sent.
            final TransactionResultListener listener = dialogueSession.getService(TransactionResultListener.class);

            // Suspending the service
            dialogueSession.suspend();

            // Handling all valid response result types
            switch (response.Response.Result) {
                case Success: {
                    // Success mapping uses only the response header and body. Unlike the failure
                    // case, it does not use the original request.
                    final TransactionResult result = ResultMapper.buildEpasPaymentResult(responseHeader, response);
                    logSuccess(result);
                    notifySuccess(listener, result);
                    break;
                }

                case Failure: {
                    // The original request is passed in as well, so the failure result can draw on
                    // what was sent and not only on the terminal's reply.
                    final TransactionFailureResult result =
                            ResultMapper.buildEpasPaymentFailure(originalRequest, responseHeader, response);
                    logFailure(result);
                    notifyFailure(listener, result);
                    break;
                }
                // Unrecognised result values reach the listener neither as success nor as failure.
                // They are only logged.
                default:
                    logger.error("TerminalId: {}, EcrId: {}, Unhandled PaymentResponse result: '{}'",
                            responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                    break;
            }
        } else {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received PaymentResponse. "
                            + "No TransactionResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);

            // Suspending the service, if it can't find any listener
            dialogueSession.suspend();
        }
    }

    /**
     * Package-private because ReversalResponseHandler logs its transaction results through this
     * helper. Both flows produce identical log lines apart from the transaction type.
     */
    static void logSuccess(final TransactionResult result) {
        logger.info("TerminalId: {}, EcrId: {}, {} transaction success: {}", result.getTerminalId(),
                result.getEcrId(), result.getTransactionType(), result);
    }

    static void logFailure(final TransactionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, {} transaction failure: {}", result.getTerminalId(),
                result.getEcrId(), result.getTransactionType(), result);
    }

    /**
     * Builds a failure from the transaction parameters, message and error type, then logs and
     * notifies asynchronously. No session state is touched.
     */
    public static void reportFailure(final TransactionParameters transactionParameters,
            final String detailedErrorMessage, final TransactionResultListener listener,
            final FailureErrorType errorType, final String errorDetails) {

        final TransactionFailureResult result = ResultMapper.buildFailureResult(
                transactionParameters, detailedErrorMessage, errorType, null);

        logFailure(result);
        notifyFailure(listener, result);
    }

    /**
     * Each call starts a separate thread, so success callbacks for different results may run
     * concurrently and in any order.
     */
    static void notifySuccess(final TransactionResultListener listener, final TransactionResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        }).start();
    }

    /**
     * Shared with ReversalResponseHandler, like notifySuccess. Failure callbacks always run off
     * the calling thread.
     */
    static void notifyFailure(final TransactionResultListener listener, final TransactionFailureResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
