/*
 * Handles an EPAS login response by notifying the session's LoginResultListener. It follows the
 * same check, suspend, map, log and asynchronous callback path as the other response handlers. On
 * Success it also disables the dialogue session and copies the terminal capabilities from the
 * mapped result into the shared TransactionStatusMessageFactory, before the listener is called.
 * reportFailure lets callers deliver a failure built from LoginParameters through the same
 * logFailure and notifyFailure helpers.
 */
package com.solralio.vim.internal.protocol.epas.responses;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.internal.mapping.LoginResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.request.login.EpasLoginRequest;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.login.EpasLoginResponse;
import com.solralio.vim.internal.protocol.messages.TransactionStatusMessageFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginResponseHandler {
    private static final Logger logger = LoggerFactory.getLogger(LoginResponseHandler.class);

    private LoginResponseHandler() {
        // Utility class
        throw new IllegalStateException("Utility class");
    }

    public static void handle(final DialogueSession dialogueSession, final TransactionStatusMessageFactory factory,
            final MessageHeader requestHeader, final EpasLoginRequest originalRequest,
            final MessageHeader responseHeader, final EpasLoginResponse loginResultResponse) {

        // Notifying about response
        if (dialogueSession.supports(LoginResultListener.class)) {

            // Fetched before the session is suspended and before the switch runs. Every path
            // through the supported branch therefore suspends the session, even if mapping throws.
            final LoginResultListener listener = dialogueSession.getService(LoginResultListener.class);

            // Suspending the service
            dialogueSession.suspend();

            // Handling all valid response result types
            switch (loginResultResponse.Response.Result) {
                case Success: {
                    // This is done first in the Success branch, before mapping, so the session is
                    // disabled even if the mapper throws. The Failure branch and the default
                    // branch leave the enabled flag untouched.
                    dialogueSession.setEnabled(false);
                    final LoginResult result = LoginResultMapper.toLoginResult(responseHeader, loginResultResponse);

                    logger.info("TerminalId: {}, EcrId: {}, Login success: {}", result.getTerminalId(),
                            result.getEcrId(), result);
                    // The factory is updated before the listener thread is started. Thread.start
                    // gives a happens-before edge, so work triggered from onSuccess sees the new
                    // capabilities in the factory.
                    factory.setTerminalCapabilities(result.getTerminalCapabilities());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    }).start();
                    break;
                }
                // A failed login leaves the factory's terminal capabilities as they were. Only
                // Success updates them.
                case Failure: {
                    final LoginFailureResult result = LoginResultMapper.toLoginFailureResult(responseHeader,
                            loginResultResponse);
                    logFailure(result);

                    notifyFailure(listener, result);
                    break;
                }
                // Unknown result values are only logged. The listener gets no callback and the
                // enabled flag is not changed.
                default:
                    logger.error("TerminalId: {}, EcrId: {}, Unhandled LoginResponse result: '{}'",
                            responseHeader.POIID, responseHeader.SaleID,
                            loginResultResponse.Response.Result);
                    break;
            }
        } else {
            // Without a listener the response is logged and dropped, but the session is still
            // suspended, as on the supported path.
            logger.error("TerminalId: {}, EcrId: {}, Unable to notify ECR about received LoginResponse. "
                            + "No LoginResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);

            // Suspending the service, if it can't find any listener
            dialogueSession.suspend();
        }
    }

    private static void logFailure(final LoginFailureResult result) {
        logger.info("TerminalId: {}, EcrId: {}, Login failure: {}", result.getTerminalId(),
                result.getEcrId(), result);
    }

    /**
     * Builds the failure from the login parameters rather than a response header, so no session is
     * needed. It is logged and delivered on a new thread, exactly like a Failure response.
     */
    public static void reportFailure(final LoginParameters loginParamerters, final String detailedErrorMessage,
             final LoginResultListener listener, final FailureErrorType type, final String errorDetails) {
        LoginFailureResult result = LoginResultMapper.createLoginFailureResult(
                loginParamerters, detailedErrorMessage, type, null);

        logFailure(result);
        notifyFailure(listener, result);
    }

    /**
     * One new thread per failure. The caller never blocks on, or sees exceptions from, onFailure.
     */
    private static void notifyFailure(final LoginResultListener listener, final LoginFailureResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(result);
            }
        }).start();
    }
}
