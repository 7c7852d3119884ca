/*
 * Turns a terminal's account operation selection response into a callback on the ECR-side listener
 * that the dialogue session offers. The handler first checks that the session provides the
 * listener. It then suspends the session and branches on the response result. Success and Failure
 * are each mapped into a result object, logged, and delivered on a new thread through
 * SuccessNotifier or FailureNotifier. Any other result value is only logged as an error.
 */
package com.solralio.vim.internal.protocol.nexo.dispatch.handler;

import com.solralio.vim.api.listeners.AccountOperationSelectionResultListener;
import com.solralio.vim.api.results.AccountOperationSelectionFailureResult;
import com.solralio.vim.api.results.AccountOperationSelectionResult;
import com.solralio.vim.internal.protocol.DialogueSession;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.common.MessageHeader;
import com.solralio.vim.internal.protocol.epas.json.transport_objects.response.account.AccountOperationSelectionResponse;
import com.solralio.vim.internal.protocol.nexo.json.transport_objects.request.account.NexoAccountOperationSelectionRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountOperationSelectionResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(AccountOperationSelectionResponseHandler.class);

    /**
     * Throws so the class cannot be instantiated, even through reflection; all behaviour lives in
     * the static handle method.
     */
    private AccountOperationSelectionResponseHandler() {
        throw new IllegalStateException("Utility class");
    }

    public static void handle(
            DialogueSession session,
            MessageHeader requestHeader, NexoAccountOperationSelectionRequest request,
            MessageHeader responseHeader, AccountOperationSelectionResponse response) {

        // With no registered listener nobody can receive the outcome, so the response is logged
        // with the header's terminal and sale ids and dropped; the session is still suspended, as
        // on the normal path.
        if (!session.supports(AccountOperationSelectionResultListener.class)) {
            log.error(
                    "TerminalId: {}, EcrId: {}, Unable to notify ECR about received AccountOperationSelectionResponse. No AccountOperationSelectionResultListener available",
                    responseHeader.POIID, responseHeader.SaleID);
            session.suspend();
            return;
        }

        AccountOperationSelectionResultListener listener = session.getService(AccountOperationSelectionResultListener.class);
        session.suspend();

        switch (response.Response.Result) {
            case Success:
                // The mapper reads only the response header and body, and the mapped result
                // supplies the terminal and ECR ids for the log line.
                AccountOperationSelectionResult result = com.solralio.vim.internal.mapping.AccountOperationSelectionMapper.mapSelectionResult(responseHeader, response);
                log.info("TerminalId: {}, EcrId: {}, Account operation selection success: {}",
                        result.getTerminalId(), result.getEcrId(), result);

                    // Delivered on a new thread so that handle returns without waiting for the
                    // listener; anything the listener throws stays on that thread.
                    new Thread(new SuccessNotifier(listener, result)).start();
                break;

            case Failure:
                AccountOperationSelectionFailureResult failureResult = com.solralio.vim.internal.mapping.AccountOperationSelectionMapper.buildFailureResult(responseHeader, response);
                log.info("TerminalId: {}, EcrId: {}, Account operation selection failure: {}",
                        failureResult.getTerminalId(), failureResult.getEcrId(), failureResult);
                    new Thread(new FailureNotifier(listener, failureResult)).start();
                break;

            default:
                log.error("TerminalId: {}, EcrId: {}, Unhandled AccountOperationSelection result: '{}'",
                        responseHeader.POIID, responseHeader.SaleID, response.Response.Result);
                break;
        }
    }
}
