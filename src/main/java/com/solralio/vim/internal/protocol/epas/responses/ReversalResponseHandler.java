/*
 * Delivers EPAS reversal responses to the same TransactionResultListener used for payments. It
 * uses the same supports check and unconditional suspend as the other handlers. Mapping is done by
 * ResultMapper's reversal builders. Logging and thread-based notification are delegated to
 * PaymentResponseHandler's package-private helpers, so reversal log lines are written under that
 * class's logger. There is no reportFailure here.
 */
package com.solralio.vim.internal.protocol.epas.responses;

import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.mapping.ResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.reversal.EpasReversalRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.reversal.EpasReversalResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReversalResponseHandler {
    private static final Logger logger = LoggerFactory.getLogger(ReversalResponseHandler.class);

    private ReversalResponseHandler() {
        // Utility class
        throw new IllegalStateException("Utility class");
    }

    public static void handle(final DialogueSession dialogueSession,
                              final MessageHeader requestHeader, final EpasReversalRequest originalRequest,
                              final MessageHeader responseHeader, final EpasReversalResponse response) {

        // Notifying about response
        if (dialogueSession.supports(TransactionResultListener.class)) {

            // Reversals and payments share the listener type. A listener receives both through
            // onSuccess and onFailure and must tell them apart by the result contents.
            final TransactionResultListener listener = dialogueSession.getService(TransactionResultListener.class);

            // Suspending the service
            dialogueSession.suspend();

            // Handling all valid response result types
            switch (response.Response.Result) {
                // The reversal success is mapped from the response alone, then logged and
                // delivered by PaymentResponseHandler. Its log line carries the result's own
                // transaction type.
                case Success: {
                    final TransactionResult result = ResultMapper.buildEpasReversalResult(responseHeader, response);
                    PaymentResponseHandler.logSuccess(result);
                    PaymentResponseHandler.notifySuccess(listener, result);
                    break;
                }

                // Unlike the payment failure path, the reversal failure mapper gets no original
                // request, only the response header and body.
                case Failure: {
                    final TransactionFailureResult result =
                            ResultMapper.buildEpasReversalFailure(responseHeader, response);
                    PaymentResponseHandler.logFailure(result);
                    PaymentResponseHandler.notifyFailure(listener, result);
                    break;
                }
                // This branch logs through this class's own logger. Other results are logged by
                // PaymentResponseHandler.
                default:
                    logger.error("TerminalId: {}, EcrId: {}, Unhandled ReversalResponse result: '{}'",
                            responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                    break;
            }
        } else {
            // The session is suspended here too, so a reversal response always ends the session's
            // active state whether or not anyone is notified.
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received ReversalResponse. "
                            + "No TransactionResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);

            // Suspending the service, if it can't find any listener
            dialogueSession.suspend();
        }
    }
}
