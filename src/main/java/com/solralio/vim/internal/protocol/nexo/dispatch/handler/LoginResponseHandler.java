/*
 * Delivers a terminal's login response to the session's LoginResultListener. It also offers a way
 * to report a login failure built from local parameters instead of a response. handleLoginResponse
 * checks for the listener and suspends the session. On Success it disables the session, maps the
 * result and pushes its terminal capabilities into the TransactionStatusMessageFactory before
 * notifying; on Failure it maps, logs and notifies. Every notification runs on its own thread, so
 * callers do not block on listener code.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.common.FailureErrorType;
import com.solralio.vim.api.listeners.LoginResultListener;
import com.solralio.vim.api.parameters.LoginParameters;
import com.solralio.vim.api.results.LoginFailureResult;
import com.solralio.vim.api.results.LoginResult;
import com.solralio.vim.internal.mapping.LoginResultMapper;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.messages.TransactionStatusMessageFactory;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.login.NexoLoginRequest;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.response.login.NexoLoginResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(LoginResponseHandler.class);

    private LoginResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handleLoginResponse(
            DialogueSession session, TransactionStatusMessageFactory messageFactory,
            MessageHeader requestHeader, NexoLoginRequest request,
            MessageHeader responseHeader, NexoLoginResponse response) {

        // A missing listener ends handling after logging and suspending; the response is not
        // mapped, and the message factory keeps its previous capabilities.
        if (!session.supports(LoginResultListener.class)) {
            log.error(
                    "TerminalId: {}, EcrId: {}, Unable to notify ECR about received LoginResponse. No LoginResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        LoginResultListener listener = session.getService(LoginResultListener.class);
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                // Only the success branch calls setEnabled(false); a failed or unhandled login
                // leaves the session's enabled flag as it was.
                session.setEnabled(false);

                LoginResult result = LoginResultMapper.toLoginResult(responseHeader, response);
                log.info("TerminalId: {}, EcrId: {}, Login success: {}",
                        result.getTerminalId(), result.getEcrId(), result);

                // Update terminal capabilities after successful login
                messageFactory.setTerminalCapabilities(result.getTerminalCapabilities());

                // The capabilities are stored before the thread starts, and Thread.start orders
                // earlier writes before the new thread's actions, so onSuccess sees the updated
                // factory.
                new Thread(new LoginSuccessNotifier(listener, result)).start();
                break;

            case Failure:
                LoginFailureResult failureResult = LoginResultMapper.toLoginFailureResult(responseHeader, response);
                logLoginFailure(failureResult);
                notifyLoginFailure(listener, failureResult);
                break;

            // Result values other than Success and Failure reach no listener; only an error naming
            // the value is logged.
            default:
                log.error("TerminalId: {}, EcrId: {}, Unhandled LoginResponse result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }

    /**
     * Log login failure result.
     *
     * @param result login failure result
     */
    private static void logLoginFailure(LoginFailureResult result) {
        log.info("TerminalId: {}, EcrId: {}, Login failure: {}",
                result.getTerminalId(), result.getEcrId(), result);
    }

    /**
     * Builds a failure from the caller's login parameters, detail text and error type with no
     * terminal response involved, passing null as the mapper's last argument. It then logs and
     * notifies exactly as the response failure path does.
     */
    public static void sendLoginFailure(LoginParameters parameters, String details,
            LoginResultListener listener, FailureErrorType errorType,
                                        String terminalId) {
        LoginFailureResult result = LoginResultMapper.createLoginFailureResult(parameters, details, errorType, null);
        logLoginFailure(result);
        notifyLoginFailure(listener, result);
    }

    /**
     * Notify listener in a separate thread that login has failed.
     *
     * @param listener results listener
     * @param failureResult failure result parameters
     */
    private static void notifyLoginFailure(LoginResultListener listener, LoginFailureResult failureResult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(failureResult);
            }
        }).start();
    }
}
