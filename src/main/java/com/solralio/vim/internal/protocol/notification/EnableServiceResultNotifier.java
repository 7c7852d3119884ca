/*
 * Turns an EnableService response from the terminal into a reset-context outcome for the ECR's
 * ResetContextResultListener; notifyFailure builds the same kind of failure without a response.
 * handle checks that the session offers the listener, suspends the session on every path, then
 * branches on the result: Success yields a ResetContextResult and Failure a
 * ResetContextFailureResult, both filled from the response header. Outcomes are logged and handed
 * to the listener on a new thread, and any other result value is only logged.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.ResetContextResultListener;
import com.solralio.vim.api.parameters.ResetContextParameters;
import com.solralio.vim.api.results.ResetContextFailureResult;
import com.solralio.vim.api.results.ResetContextResult;
import com.solralio.vim.internal.converters.ProtocolConverter;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.enable_service.EnableServiceRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.enable_service.EnableServiceResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnableServiceResultNotifier {
    private static final Logger logger =
            LoggerFactory.getLogger(EnableServiceResultNotifier.class);

    /**
     * Blocks instantiation, even by reflection, so the class is reached only through its static
     * methods.
     */
    private EnableServiceResultNotifier() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(DialogueSession session, MessageHeader requestHeader,
                              EnableServiceRequest request, MessageHeader responseHeader,
                              EnableServiceResponse response) {

        // Without the listener the response is logged and dropped, but the session is still
        // suspended, as on the normal path.
        if (!session.supports(ResetContextResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received EnableServiceResponse. No ResetContextResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        ResetContextResultListener listener =
                session.getService(ResetContextResultListener.class);
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                // Identifiers come from the response header: SaleID "E1", POIID "T1" and ServiceID
                // "S7" give a result with ecrId E1, terminalId T1 and serviceId S7.
                ResetContextResult successResult = new ResetContextResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .serviceId(responseHeader.ServiceID)
                        .build();

                logger.info("TerminalId: {}, EcrId: {}, Reset context success: {}",
                        successResult.getTerminalId(), successResult.getEcrId(), successResult);
                // The callback runs on its own thread, so handle returns before the listener does,
                // and an exception from the listener does not reach handle.
                new Thread(() -> listener.onSuccess(successResult)).start();
                break;
            case Failure:
                ResetContextFailureResult failureResult = new ResetContextFailureResult.Builder()
                        .ecrId(responseHeader.SaleID)
                        .terminalId(responseHeader.POIID)
                        .error(ProtocolConverter.convertFailureError(response.Response.ErrorCondition, responseHeader))
                        .additionalReason(response.Response.AdditionalResponse)
                        .build();

                logFailure(failureResult);
                postFailure(listener, failureResult);
                break;
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled EnableService result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }

    private static void logFailure(ResetContextFailureResult failureResult) {
        logger.info("TerminalId: {}, EcrId: {}, Reset context failure: {}",
                failureResult.getTerminalId(), failureResult.getEcrId(), failureResult);
    }

    /**
     * Reports a failure without a terminal response: the ECR id comes from the parameters and the
     * terminal id and error from the caller, and the result is logged and posted the same way as
     * handle's failures.
     */
    public static void notifyFailure(
            ResetContextParameters parameters,
            String terminalId,
            ResetContextResultListener listener,
            FailureErrorType error,
            String additionalReason) {
        ResetContextFailureResult result =new ResetContextFailureResult.Builder()
                .ecrId(parameters.getEcrId())
                .terminalId(terminalId)
                .error(error)
                .additionalReason(null)
                .build();
        logFailure(result);
        postFailure(listener, result);
    }

    private static void postFailure(ResetContextResultListener listener, ResetContextFailureResult result) {
        new Thread(() -> listener.onFailure(result)).start();
    }
}
