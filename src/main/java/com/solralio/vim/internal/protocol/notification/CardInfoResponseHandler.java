/*
 * Delivers card acquisition outcomes to the CardInfoResultListener registered in the dialogue
 * session. handleResponse suspends the session and uses CardInfoResultMapper to turn the response
 * header and response into a success or failure result. notifyFailure asks the same mapper for a
 * failure built from the caller's parameters, terminal id and error type. The failure paths share
 * logFailure and dispatchFailure, and each listener call runs on a new thread.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.CardInfoResultListener;
import com.solralio.vim.api.parameters.CardInfoParameters;
import com.solralio.vim.api.results.CardInfoFailureResult;
import com.solralio.vim.api.results.CardInfoResult;
import com.solralio.vim.internal.mapping.CardInfoResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.card_acquisition.CardAcquisitionRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.card_acquisition.CardAcquisitionResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardInfoResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(CardInfoResponseHandler.class);

    /**
     * Utility class.
     */
    private CardInfoResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Handle a CardAcquisitionResponse.
     *
     * @param session         current dialogue session
     * @param requestHeader   header data of request
     * @param request         card acquisition request object
     * @param responseHeader  header data of response
     * @param response        card acquisition response object
     */
    public static void handleResponse(final DialogueSession session,
                                      final MessageHeader requestHeader,
                                      final CardAcquisitionRequest request,
                                      final MessageHeader responseHeader,
                                      final CardAcquisitionResponse response
    ) {

        // The session is suspended even when no listener exists, so it ends in the same state as
        // after a delivered response.
        if (!session.supports(CardInfoResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, " +
                    "Unable to notify ECR about received CardAcquisitionResponse. " +
                    "No CardInfoResultListener available",
                responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        final CardInfoResultListener listener = session.getService(CardInfoResultListener.class);

        // Suspension comes before the listener threads start, so callbacks always see a suspended
        // session.
        session.suspend();
        // A null Result throws NullPointerException on this switch. The default branch only logs,
        // so results other than Success and Failure never reach the listener.
        switch (response.Response.Result) {
            case Success: {
                // All mapping of the card data is left to CardInfoResultMapper, which gets the
                // response header for the ids and the full response for the content.
                final CardInfoResult result = CardInfoResultMapper.mapCardInfoResult(responseHeader, response);
                logger.info("TerminalId: {}, EcrId: {}, Get card info success: {}",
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
                final CardInfoFailureResult result = CardInfoResultMapper.mapCardInfoFailureResult(responseHeader,
                        response);
                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled CardAcquisition result: '{}'",
                    responseHeader.POIID, responseHeader.SaleID,
                    response.Response.Result);

        }

    }

    private static void logFailure(final CardInfoFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Get card info failure: {}",
            result.getTerminalId(), result.getEcrId(),
            result);

    }

    /**
     * Notify ECR about a failure event.
     *
     * @param parameters  card info parameters object
     * @param terminalId  terminal identification
     * @param listener    card info result listener
     * @param type        failure error type
     * @param reason      reason of error
     */
    public static void notifyFailure(final CardInfoParameters parameters,
                              final String terminalId,
                              final CardInfoResultListener listener,
                              final FailureErrorType type,
                              final String reason
    ) {
        // The last argument is null, so a failure raised without a terminal response carries no
        // additional reason.
        final CardInfoFailureResult result = CardInfoResultMapper.cardInfoFailureFromParameters(parameters,
            terminalId,
            type,
            null);

        logFailure(result);
        dispatchFailure(listener, result);
    }

    /**
     * Starts a new thread for each failure, so the caller returns before onFailure runs.
     */
    private static void dispatchFailure(final CardInfoResultListener listener,
                                        final CardInfoFailureResult result
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
