/*
 * Delivers logout outcomes to the ECR's LogoutResultListener, either from a terminal
 * LogoutResponse in handle or built locally by notifySuccess and notifyFailure. handle checks the
 * session for the listener and suspends the session on every path, and a successful response also
 * calls session.setEnabled(true) before the result is built. Success and failure results are
 * logged and passed to the listener on newly started threads, while any other result value is only
 * logged. The private log and post helpers make the three entry points report in the same way.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.LogoutResultListener;
import com.solralio.vim.api.parameters.LogoutParameters;
import com.solralio.vim.api.results.LogoutFailureResult;
import com.solralio.vim.api.results.LogoutResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.logout.LogoutRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.logout.LogoutResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogoutResultNotifier {
    private static final Logger logger =
                LoggerFactory.getLogger(LogoutResultNotifier.class);

    private LogoutResultNotifier() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(DialogueSession session, MessageHeader requestHeader,
                              LogoutRequest request, MessageHeader responseHeader,
                              LogoutResponse response) {

        // With no listener the response is logged, the session is suspended and handle returns, so
        // the session ends up suspended just as when a listener exists.
        if (!session.supports(LogoutResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received LogoutResponse. No LogoutResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        LogoutResultListener listener = session.getService(LogoutResultListener.class);
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                // The session is re-enabled only on a successful logout. Failure and unrecognised
                // results leave the enabled flag untouched, and the flag is set before the
                // listener is notified.
                session.setEnabled(true);
                // Only ecrId and terminalId are set, both from the response header: SaleID "E1"
                // with POIID "T1" gives a result for ecrId E1 and terminalId T1.
                LogoutResult successResult = new LogoutResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .build();
                logSuccess(successResult);
                postSuccess(listener, successResult);
                break;
            case Failure:
                LogoutFailureResult failureResult = new LogoutFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolConverter.convertFailureError(
                                response.Response.ErrorCondition, responseHeader))
                        .additionalReason(response.Response.AdditionalResponse)
                        .build();

                logFailure(failureResult);
                postFailure(listener, failureResult);
                break;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled LogoutResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }

    }

    /**
     * Reports success without a terminal response, with the ECR id taken from the parameters.
     * Unlike handle, this method takes no session, so setEnabled is not called on this path.
     */
    public static void notifySuccess(LogoutParameters parameters, String terminalId,
                                     LogoutResultListener listener) {
        LogoutResult result = new LogoutResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .build();
        logSuccess(result);
        postSuccess(listener, result);
    }

    private static void logSuccess(LogoutResult successResult) {
        logger.info("TerminalId: {}, EcrId: {}, Logout success: {}",
                successResult.getTerminalId(), successResult.getEcrId(), successResult);
    }

    private static void logFailure(LogoutFailureResult failureResult) {
        logger.info("TerminalId: {}, EcrId: {}, Logout failure: {}",
                failureResult.getTerminalId(), failureResult.getEcrId(), failureResult);
    }

    /**
     * Local counterpart of the Failure branch, where the error is supplied by the caller instead
     * of being converted from an ErrorCondition.
     */
    public static void notifyFailure(LogoutParameters parameters, String terminalId,
                                     LogoutResultListener listener,
                                     FailureErrorType error,
                                     String additionalReason) {
        LogoutFailureResult result = new LogoutFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(error)
                .additionalReason(null)
                .build();
        logFailure(result);
        postFailure(listener, result);
    }

    /**
     * Listener callbacks run on their own thread, so handle and the notify methods return before
     * the listener has run.
     */
    private static void postSuccess(LogoutResultListener listener, LogoutResult result) {
        new Thread(() -> listener.onSuccess(result)).start();
    }

    private static void postFailure(LogoutResultListener listener, LogoutFailureResult result) {
        new Thread(() -> listener.onFailure(result)).start();
    }
}
