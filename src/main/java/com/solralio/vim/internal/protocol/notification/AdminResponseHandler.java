/*
 * Delivers admin outcomes to the AdminResultListener registered in the dialogue session. The
 * response path suspends the session in every case. It lets TimeoutConfig build the success or
 * failure result from the request and the response header, and also from the full response for a
 * failure. notifyFailure builds a failure from the caller's parameters, including their service
 * identification. Listener calls run on newly started threads.
 */
package com.solralio.vim.internal.protocol.notification;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.AdminResultListener;
import com.solralio.vim.api.parameters.AdminParameters;
import com.solralio.vim.api.results.AdminFailureResult;
import com.solralio.vim.api.results.AdminResult;
import com.solralio.vim.internal.mapping.TimeoutConfig;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.admin.AdminRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.admin.AdminResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminResponseHandler {

    private static final Logger logger = LoggerFactory.getLogger(AdminResponseHandler.class);

    /**
     * Utility class.
     */
    private AdminResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Handle a AdminResponse.
     *
     * @param session         current dialogue session
     * @param requestHeader   header data of request
     * @param request         start admin request object
     * @param responseHeader  header data of response
     * @param response        start admin response object
     */
    public static void handleResponse(final DialogueSession session,
                                      final MessageHeader requestHeader,
                                      final AdminRequest request,
                                      final MessageHeader responseHeader,
                                      final AdminResponse response
    ) {

        // The session is suspended before returning even when no listener exists, matching the
        // state left by the delivered path.
        if (!session.supports(AdminResultListener.class)) {
            logger.error("TerminalId: {}, EcrId: {}, " +
                    "Unable to notify ECR about received AdminResponse. " +
                    "No AdminResultListener available",
                responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        final AdminResultListener listener = session.getService(AdminResultListener.class);

        // Suspension comes first, so the session is already suspended whenever the listener thread
        // runs.
        session.suspend();
        // A null Result throws NullPointerException here, and results other than Success and
        // Failure are only logged, without calling the listener.
        switch (response.Response.Result) {
            case Success: {
                // Unlike the other handlers, the original request is passed to the builder
                // together with the response header.
                final AdminResult result = TimeoutConfig.buildAdminResult(request, responseHeader);
                logger.info("TerminalId: {}, EcrId: {}, Admin success: {}",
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
                // Receives the whole response, so the error condition and any additional response
                // are read inside TimeoutConfig.
                final AdminFailureResult result = TimeoutConfig.buildAdminFailureResult(request,
                        responseHeader,
                        response);

                logFailure(result);
                dispatchFailure(listener, result);
                break;
            }
            default:
                logger.error("TerminalId: {}, EcrId: {}, Unhandled AdminResponse result: '{}'",
                    responseHeader.POIID, responseHeader.SaleID,
                    response.Response.Result);
                    break;
        }

    }
    private static void logFailure(final AdminFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Admin failure: {}",
                result.getTerminalId(), result.getEcrId(),
                result);

    }

    /**
     * Notify ECR about a failure event.
     *
     * @param parameters  admin parameters object
     * @param terminalId  terminal identification
     * @param listener    admin result listener
     * @param type        failure error type
     * @param reason      reason of error
     */
    public static void notifyFailure(final AdminParameters parameters,
                              final String terminalId,
                              final AdminResultListener listener,
                              final FailureErrorType type,
                              final String reason
    ) {
        // Copies the ecr id and service identification from the parameters, uses the error type as
        // given, and leaves the additional reason null.
        final AdminFailureResult result = new AdminFailureResult.Builder()
            .ecrId(parameters.getEcrId())
            .terminalId(terminalId)
            .serviceIdentification(parameters.getServiceIdentification())
            .error(type)
            .additionalReason(null)
            .build();

        logFailure(result);
        dispatchFailure(listener, result);
    }

    /**
     * A new thread per failure lets the caller return at once, while onFailure runs on its own.
     */
    private static void dispatchFailure(final AdminResultListener listener,
                                        final AdminFailureResult result
    ) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
