/*
 * Delivers the outcome of an account selection to the AccountSelectionResultListener registered in
 * the dialogue session. handleResponse suspends the session and builds a success result with the
 * converted sale account id, or a failure result from the response's error condition.
 * notifyFailure builds a failure result from the caller's parameters when there is no terminal
 * response. Both failure paths share logFailure and dispatchFailure, and each listener call runs
 * on a new thread.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.AccountSelectionResultListener;
import com.solralio.vim.api.parameters.AccountSelectionParameters;
import com.solralio.vim.api.results.AccountSelectionFailureResult;
import com.solralio.vim.api.results.AccountSelectionResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.account.AccountSelectionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountSelectionResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountSelectionResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(AccountSelectionResponseHandler.class);

    /**
     * Utility class.
     */
    private AccountSelectionResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Handle an AccountSelectionResponse.
     *
     * @param session         current dialogue session
     * @param requestHeader   header data of request
     * @param request         account selection request object
     * @param responseHeader  header data of response
     * @param response        account selection response object
     */
    public static void handleResponse(final DialogueSession session,
                                      final MessageHeader requestHeader,
                                      final AccountSelectionRequest request,
                                      final MessageHeader responseHeader,
                                      final AccountSelectionResponse response
    ) {

        // The session is suspended even when no listener is registered, so it ends in the same
        // state as when the response is delivered.
        if (!session.supports(AccountSelectionResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, " +
                    "Unable to notify ECR about received AccountSelectionResponse. " +
                    "No AccountSelectionResultListener available",
                responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        final AccountSelectionResultListener listener = session.getService(AccountSelectionResultListener.class);

        // Suspension comes before any listener thread starts, so the session is already suspended
        // when onSuccess or onFailure runs.
        session.suspend();
        // A null Result throws NullPointerException here. Values other than Success and Failure
        // are only logged, and the listener is not called.
        switch (response.Response.Result) {
            case Success: {
                // The ids come from the response header, so ecrId is the SaleID and terminalId is
                // the POIID that the terminal sent back.
                final AccountSelectionResult result = new AccountSelectionResult.Builder()
                    .ecrId(responseHeader.SaleID)
                    .terminalId(responseHeader.POIID)
                    .accountId(ProtocolConverter.convertAccountId(response.SaleAccountID))
                    .build();
                logger.info("TerminalId: {}, EcrId: {}, Account  selection success: {}",
                    result.getTerminalId(), result.getEcrId(),
                    result);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                }).start();
                break;
            }
            case Failure: {
                // The ErrorCondition is converted with the response header as context, and
                // AdditionalResponse is passed through unchanged as the additional reason.
                final AccountSelectionFailureResult result = new AccountSelectionFailureResult.Builder()
                    .ecrId(responseHeader.SaleID)
                    .terminalId(responseHeader.POIID)
                    .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, responseHeader))
                    .additionalReason(response.Response.AdditionalResponse)
                    .build();
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled AccountSelection result: '{}'",
                    responseHeader.POIID, responseHeader.SaleID,
                    response.Response.Result);
                    break;
        }

    }

    /**
     * Used by both the response path and notifyFailure, so both sources of failure log the same
     * line.
     */
    private static void logFailure(final AccountSelectionFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Account  selection failure: {}",
                result.getTerminalId(), result.getEcrId(),
                result);

    }

    /**
     * Notify ECR about a failure event.
     *
     * @param parameters  account selection parameters object
     * @param terminalId  terminal identification
     * @param listener    account selection result listener
     * @param type        failure error type
     * @param reason      reason of error
     */
    public static void notifyFailure(final AccountSelectionParameters parameters,
                              final String terminalId,
                              final AccountSelectionResultListener listener,
                              final FailureErrorType type,
                              final String reason
    ) {
        // With no terminal response, the ECR id comes from the caller's parameters and the
        // additional reason is null.
        final AccountSelectionFailureResult result = new AccountSelectionFailureResult.Builder()
            .ecrId(parameters.getEcrId())
            .terminalId(terminalId)
            .error(type)
            .additionalReason(null)
            .build();

        logFailure(result);
        dispatchFailure(listener, result);
    }

    /**
     * Each call starts a new thread, so callers return before onFailure runs, and several failures
     * may be delivered at the same time.
     */
    private static void dispatchFailure(final AccountSelectionResultListener listener,
                                        final AccountSelectionFailureResult result
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
