/*
 * Handles a terminal's reversal response the same way payments are handled. It requires a
 * TransactionResultListener and suspends the session. It then maps Success or Failure through
 * ResultMapper's reversal builders and hands the result to PaymentResponseHandler's shared log and
 * notify helpers. Other result values are logged as errors and reach no listener.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.mapping.ResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.reversal.NexoReversalRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.reversal.NexoReversalResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReversalResponseHandler {

    /**
     * Used only for the missing-listener and unhandled-result errors; success and failure lines
     * are written through PaymentResponseHandler's logger.
     */
    private static final Logger log = LoggerFactory.getLogger(ReversalResponseHandler.class);

    private ReversalResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handleReversalResponse(
            DialogueSession session,
            MessageHeader requestHeader, NexoReversalRequest request,
            MessageHeader responseHeader, NexoReversalResponse response) {

        // Without a listener the reversal outcome is only logged, and the session is suspended
        // before returning, as on the normal path.
        if (!session.supports(TransactionResultListener.class)) {
            log.error(
                    "TerminalId: {}, EcrId: {}, Unable to notify ECR about received ReversalResponse. No TransactionResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        TransactionResultListener listener = session.getService(TransactionResultListener.class);
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                TransactionResult result = ResultMapper.buildNexoReversalResult(responseHeader, response);
                PaymentResponseHandler.logTransactionSuccess(result);
                // The shared helper starts a new thread for the notification, so this method
                // returns before the listener is called.
                PaymentResponseHandler.notifyTransactionSuccess(listener, result);
                break;

            case Failure:
                // The reversal failure mapper takes only the response header and body; the request
                // does not feed the failure result.
                TransactionFailureResult failureResult = ResultMapper.buildNexoReversalFailure(responseHeader, response);
                PaymentResponseHandler.logTransactionFailure(failureResult);
                PaymentResponseHandler.notifyTransactionFailure(listener, failureResult);
                break;

            default:
                log.error("TerminalId: {}, EcrId: {}, Unhandled ReversalResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }
}
