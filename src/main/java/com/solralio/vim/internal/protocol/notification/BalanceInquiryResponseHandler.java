/*
 * Delivers balance inquiry outcomes to the BalanceInquiryResultListener registered in the dialogue
 * session. handleResponse suspends the session and maps a success into a result carrying the
 * payment account status, converted field by field, or maps a failure into an error result from
 * the response's error condition. notifyFailure builds a failure result from the caller's
 * parameters when no terminal response exists. The failure paths share logFailure and
 * dispatchFailure, and each listener call runs on a new thread.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.BalanceInquiryResultListener;
import com.solralio.vim.api.parameters.BalanceInquiryParameters;
import com.solralio.vim.api.results.BalanceInquiryFailureResult;
import com.solralio.vim.api.results.BalanceInquiryResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.balance_inquiry.BalanceInquiryRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.balance_inquiry.BalanceInquiryResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BalanceInquiryResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(BalanceInquiryResponseHandler.class);

    /**
     * Utility class.
     */
    private BalanceInquiryResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Handle a BalanceInquiryResponse.
     *
     * @param session         current dialogue session
     * @param requestHeader   header data of request
     * @param request         balance inquiry request object
     * @param responseHeader  header data of response
     * @param response        balance inquiry response object
     */
    public static void handleResponse(final DialogueSession session,
                                      final MessageHeader requestHeader,
                                      final BalanceInquiryRequest request,
                                      final MessageHeader responseHeader,
                                      final BalanceInquiryResponse response
    ) {

        // The session is still suspended before returning, so a missing listener leaves it in the
        // same state as a delivered response.
        if (!session.supports(BalanceInquiryResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, " +
                    "Unable to notify ECR about received BalanceInquiryResponse. " +
                    "No BalanceInquiryResultListener available",
                responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        final BalanceInquiryResultListener listener = session.getService(BalanceInquiryResultListener.class);

        // Suspension precedes the listener threads, so the session is already suspended when the
        // callbacks run.
        session.suspend();
        // A null Result throws NullPointerException on this switch, and any result other than
        // Success or Failure is logged without calling the listener.
        switch (response.Response.Result) {
            case Success: {
                // The ids come from the response header. When the response has no
                // PaymentAccountStatus the result carries null. Otherwise an API
                // PaymentAccountStatus is built with converted instrument data, the CurrentBalance
                // passed through unchanged, and the Currency parsed by ProtocolConverter.
                final BalanceInquiryResult result = new BalanceInquiryResult.Builder()
                    .ecrId(responseHeader.SaleID)
                    .terminalId(responseHeader.POIID)
                    .paymentAccountStatus(
                        response.PaymentAccountStatus == null ? null :
                        new com.solralio.vim.api.common.balance_inquiry.PaymentAccountStatus.Builder()
                            .paymentInstrumentData(
                                ProtocolConverter.convertPaymentInstrumentData(
                                    response.PaymentAccountStatus.PaymentInstrumentData))
                            .currentBalance(response.PaymentAccountStatus.CurrentBalance)
                            .currency(ProtocolConverter.parseCurrency(response.PaymentAccountStatus.Currency))
                            .build())
                    .build();
                logger.info("TerminalId: {}, EcrId: {}, Balance inquiry success: {}",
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
                // AdditionalResponse is kept unchanged as the additional reason.
                final BalanceInquiryFailureResult result = new BalanceInquiryFailureResult.Builder()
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
                logger.error("TerminalId: {}, EcrId: {}, Unhandled BalanceInquiry result: '{}'",
                    responseHeader.POIID, responseHeader.SaleID,
                    response.Response.Result);
                    break;
        }

    }

    /**
     * Used by both the response path and notifyFailure, so every failure is logged with the same
     * format.
     */
    private static void logFailure(final BalanceInquiryFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Balance inquiry failure: {}",
                result.getTerminalId(), result.getEcrId(),
                result);

    }

    /**
     * Notify ECR about a failure event.
     *
     * @param parameters  balance inquiry parameters object
     * @param terminalId  terminal identification
     * @param listener    balance inquiry result listener
     * @param type        failure error type
     * @param reason      reason of error
     */
    public static void notifyFailure(final BalanceInquiryParameters parameters,
                              final String terminalId,
                              final BalanceInquiryResultListener listener,
                              final FailureErrorType type,
                              final String reason
    ) {
        // With no terminal response, only the ecr id from the parameters, the given terminal id
        // and the error type are set, and the additional reason is null.
        final BalanceInquiryFailureResult result = new BalanceInquiryFailureResult.Builder()
            .ecrId(parameters.getEcrId())
            .terminalId(terminalId)
            .error(type)
            .additionalReason(null)
            .build();

        logFailure(result);
        dispatchFailure(listener, result);
    }

    /**
     * Each failure gets its own new thread, so the caller returns before onFailure runs.
     */
    private static void dispatchFailure(final BalanceInquiryResultListener listener,
                                        final BalanceInquiryFailureResult result
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
