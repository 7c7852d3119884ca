/*
 * Maps a terminal's payment response into a TransactionResult or a TransactionFailureResult and
 * hands it to the session's TransactionResultListener. The handler requires the listener and
 * suspends the session. On Success or Failure it maps the response, logs with terminal id, ECR id
 * and transaction type, and notifies on a new thread; other result values are logged as errors
 * only. sendPaymentFailure reaches the same log-and-notify steps from transaction parameters when
 * there is no response to map. ReversalResponseHandler also calls the package-private helpers, so
 * reversal log lines carry this class's logger name too.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.TransactionResultListener;
import com.solralio.vim.api.parameters.TransactionParameters;
import com.solralio.vim.api.results.TransactionFailureResult;
import com.solralio.vim.api.results.TransactionResult;
import com.solralio.vim.internal.mapping.ResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.payment.NexoPaymentRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.payment.NexoPaymentResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static handler for nexo payment responses; its log and notify helpers are package-visible and
 * shared with ReversalResponseHandler.
 */
public class PaymentResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(PaymentResponseHandler.class);

    private PaymentResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handlePaymentResponse(
            DialogueSession session,
            MessageHeader requestHeader, NexoPaymentRequest request,
            MessageHeader responseHeader, NexoPaymentResponse response) {

        // Without a listener the response is logged and dropped, but suspend is still called, so
        // both exits leave the session suspended.
        if (!session.supports(TransactionResultListener.class)) {
            log.error(
                    "TerminalId: {}, EcrId: {}, Unable to notify ECR about received PaymentResponse. No TransactionResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        TransactionResultListener listener = session.getService(TransactionResultListener.class);
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                TransactionResult result = ResultMapper.buildNexoPaymentResult(responseHeader, response);
                logTransactionSuccess(result);
                notifyTransactionSuccess(listener, result);
                break;

            case Failure:
                // Unlike the reversal path, the payment failure mapper also receives the original
                // request, so the failure is built from the request as well as the response header
                // and body.
                TransactionFailureResult failureResult = ResultMapper.buildNexoPaymentFailure(request, responseHeader, response);
                logTransactionFailure(failureResult);
                notifyTransactionFailure(listener, failureResult);
                break;

            default:
                log.error("TerminalId: {}, EcrId: {}, Unhandled PaymentResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }

    /**
     * Log transaction success result.
     *
     * @param result transaction result
     */
    static void logTransactionSuccess(TransactionResult result) {
        // The transaction type is read from the result, so payments and reversals share this one
        // message format.
        log.info("TerminalId: {}, EcrId: {}, {} transaction success: {}",
                result.getTerminalId(), result.getEcrId(), result.getTransactionType(), result);
    }

    /**
     * Log transaction failure result.
     *
     * @param result transaction failure result
     */
    static void logTransactionFailure(TransactionFailureResult result) {
        log.info("TerminalId: {}, EcrId: {}, {} transaction failure: {}",
                result.getTerminalId(), result.getEcrId(), result.getTransactionType(), result);
    }

    public static void sendPaymentFailure(TransactionParameters parameters, String details,
            TransactionResultListener listener, FailureErrorType errorType,
                                          String terminalId) {

        // No response exists here, so the failure is built from the caller's parameters, detail
        // text and error type, with null passed for the mapper's last argument.
        TransactionFailureResult result = ResultMapper.buildFailureResult(parameters, details, errorType, null);
        logTransactionFailure(result);
        notifyTransactionFailure(listener, result);
    }

    /**
     * Notify listener in a separate thread that transaction has succeeded.
     *
     * @param listener results listener
     * @param result transaction result parameters
     */
    static void notifyTransactionSuccess(TransactionResultListener listener, TransactionResult result) {
        // The listener runs on a new thread for each call, so the caller returns at once and a
        // listener exception does not reach it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        }).start();
    }

    /**
     * Notify listener in a separate thread that transaction has failed.
     *
     * @param listener results listener
     * @param failureResult failure result parameters
     */
    static void notifyTransactionFailure(TransactionResultListener listener, TransactionFailureResult failureResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(failureResult);
            }
        }).start();
    }
}
