/*
 * Turns an EPAS account operation selection response into a callback on the session's
 * AccountOperationSelectionResultListener. handle checks that the session offers that listener and
 * suspends the session on both branches. It maps a Success or Failure result through
 * AccountOperationSelectionMapper, logs it, and calls the listener on a newly started thread.
 * reportFailure builds a failure result from the caller's parameters instead of from a response,
 * then goes through the same logFailure and notifyFailure pair. All members are static.
 */
package com.solralio.vim.internal.protocol.epas.responses;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.parameters.AccountOperationSelectionParameters;
import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;
import com.solralio.vim.internal.mapping.AccountOperationSelectionMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.EpasAccountOperationSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountOperationSelectionResponseHandler {
    private static final Logger logger = LoggerFactory.getLogger(AccountOperationSelectionResponseHandler.class);

    /**
     * Throwing here makes even reflective instantiation fail, which keeps the class a pure holder
     * of static methods.
     */
    private AccountOperationSelectionResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(final DialogueSession dialogueSession, final MessageHeader requestHeader,
            final EpasAccountOperationSelectionRequest originalRequest, final MessageHeader responseHeader,
            final AccountOperationSelectionResponse accountOperationResponse) {

        // Notifying about response
        if (dialogueSession.supports(AccountOperationSelectionResultListener.class)) {

            // The lookup is done before the session is suspended just below, and before any
            // mapping. A mapper exception in the switch therefore still leaves the session
            // suspended. It also leaves the listener with no callback.
            final AccountOperationSelectionResultListener listener = dialogueSession.getService(
                    AccountOperationSelectionResultListener.class);

            // Suspending the service
            dialogueSession.suspend();

            // Handling all valid response result types
            switch (accountOperationResponse.Response.Result) {
                // The result is final so the anonymous Runnable can capture it. Terminal and ECR
                // ids in the log come from the mapped result, not directly from the header as in
                // the error branches.
                case Success: {
                    final AccountOperationSelectionResult result = AccountOperationSelectionMapper
                            .mapSelectionResult(responseHeader, accountOperationResponse);

                    logger.info("TerminalId: {}, EcrId: {}, Account operation selection success: {}",
                            result.getTerminalId(), result.getEcrId(), result);
                    // Each callback gets its own unpooled thread and handle returns without
                    // waiting. An exception thrown by onSuccess surfaces on that thread, not to
                    // the caller of handle.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    }).start();
                    break;
                }
                // The failure path shares logFailure and notifyFailure with reportFailure, so
                // response failures and locally built failures look alike to the listener and in
                // the log.
                case Failure: {
                    final AccountOperationSelectionFailureResult result = AccountOperationSelectionMapper
                            .buildFailureResult(responseHeader, accountOperationResponse);
                    logFailure(result);

                    notifyFailure(listener, result);
                    break;
                }
                // Any other result value is only logged. No listener method is called, yet the
                // session has already been suspended above.
                default:
                    logger.error("TerminalId: {}, EcrId: {}, Unhandled AccountOperationSelection result: '{}'",
                            responseHeader.POIID, responseHeader.SaleID, accountOperationResponse.Response.Result);
                    break;
            }
        } else {
            // The ids are taken straight from the response header: POIID is logged as the terminal
            // id, SaleID as the ECR id.
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received AccountOperationSelectionResponse. "
                         + "No AccountOperationSelectionResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);

            // Suspending the service, if it can't find any listener
            dialogueSession.suspend();
        }
    }

    /**
     * Failures are logged at info, not error, because they are a normal outcome reported to the
     * listener.
     */
    private static void logFailure(final AccountOperationSelectionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Account operation selection failure: {}", result.getTerminalId(),
                result.getEcrId(), result);
    }

    /**
     * Used without a session or response. The failure is built from the request parameters, the
     * message text and the error type, then logged and delivered asynchronously like a response
     * failure.
     */
    public static void reportFailure(final AccountOperationSelectionParameters accountSelectionParameters,
            final String detailedErrorMessage,
            final AccountOperationSelectionResultListener listener,
            final FailureErrorType type, final String errorDetails) {
        AccountOperationSelectionFailureResult result = AccountOperationSelectionMapper.failureFromParameters(
                accountSelectionParameters, detailedErrorMessage, type, null);

        logFailure(result);
        notifyFailure(listener, result);
    }

    /**
     * Starts a fresh thread per call and returns at once, so the listener must accept callbacks on
     * arbitrary threads, possibly concurrently with other callbacks.
     */
    private static void notifyFailure(
            final AccountOperationSelectionResultListener listener, final AccountOperationSelectionFailureResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
