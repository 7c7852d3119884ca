/*
 * Reports the outcome of a transaction status query to the session's
 * TransactionStatusResultListener. The handler pairs an EPAS request type with a nexo response
 * type. It checks for the listener and suspends the session. On Success it maps the response and
 * starts a TransactionStatusSuccessNotifier thread; on Failure it maps, logs and notifies through
 * a private helper. sendTransactionStatusFailure builds a failure from query parameters without a
 * response and joins the same log-and-notify path.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.TransactionStatusResultListener;
import com.solralio.vim.api.parameters.TransactionStatusParameters;
import com.solralio.vim.api.results.TransactionStatusFailureResult;
import com.solralio.vim.api.results.TransactionStatusResult;
import com.solralio.vim.internal.mapping.TransactionStatusMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.transaction_status.TransactionStatusRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.transaction_status.NexoTransactionStatusResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionStatusResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(TransactionStatusResponseHandler.class);

    /**
     * Throws to stop instantiation, including through reflection; only the static methods are
     * meant to be used.
     */
    private TransactionStatusResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handleTransactionStatusResponse(
            DialogueSession session,
            MessageHeader requestHeader, TransactionStatusRequest epasRequest,
            MessageHeader responseHeader, NexoTransactionStatusResponse response) {

        // A missing listener means the status result cannot be delivered, so it is logged with the
        // header's terminal and sale ids and dropped after the session is suspended.
        if (!session.supports(TransactionStatusResultListener.class)) {
            log.error(
                    "TerminalId: {}, EcrId: {}, Unable to notify ECR about received TransactionStatusResponse. No TransactionStatusResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        TransactionStatusResultListener listener = session.getService(TransactionStatusResultListener.class);
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                TransactionStatusResult result = TransactionStatusMapper.fromNexoTransactionStatus(responseHeader, response);
                log.info("TerminalId: {}, EcrId: {}, TransactionStatus success: {}",
                        result.getTerminalId(), result.getEcrId(), result);
                // Success uses the named notifier class while failure uses an anonymous Runnable;
                // both run the callback on a new thread, so this method returns first.
                new Thread(new TransactionStatusSuccessNotifier(listener, result)).start();
                break;

            case Failure:
                TransactionStatusFailureResult failureResult = TransactionStatusMapper.toNexoFailureResult(responseHeader, response);
                logTransactionStatusFailure(failureResult);
                notifyTransactionStatusFailure(listener, failureResult);
                break;

            // Any other result value is logged as an error and no callback fires, so the listener
            // hears nothing for this response.
            default:
                log.error("TerminalId: {}, EcrId: {}, Unhandled TransactionStatusResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }

    /**
     * Log Transaction Status failure result.
     *
     * @param result transaction status failure result
     */
    private static void logTransactionStatusFailure(TransactionStatusFailureResult result) {
        log.info("TerminalId: {}, EcrId: {}, Transaction status failure: {}",
                result.getTerminalId(), result.getEcrId(), result);
    }

    public static void sendTransactionStatusFailure(TransactionStatusParameters parameters,
            String details, TransactionStatusResultListener listener,
                                                    FailureErrorType errorType, String terminalId) {
        // The failure is built from the caller's status parameters, detail text and error type,
        // with null for the mapper's last argument, since no response is available.
        TransactionStatusFailureResult result = TransactionStatusMapper.createFailureResult(parameters, details, errorType, null);
        logTransactionStatusFailure(result);
        notifyTransactionStatusFailure(listener, result);
    }

    /**
     * Notify listener in a separate thread that TransactionStatus has failed.
     *
     * @param listener results listener
     * @param failureResult failure result parameters
     */
    private static void notifyTransactionStatusFailure(TransactionStatusResultListener listener,
            TransactionStatusFailureResult failureResult) {
        // Each failure gets its own new thread; a listener exception ends that thread and does not
        // propagate to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(failureResult);
            }
        }).start();
    }
}
