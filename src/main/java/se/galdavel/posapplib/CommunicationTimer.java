/*
 * Counts down to a timeout, then reports a failed "communication timeout" response to the
 * IntentHandler callback that matches the pending action, either initialisation or transaction.
 * onTick does nothing, so only expiry matters.
 */
package se.galdavel.posapplib;

import android.os.CountDownTimer;

class CommunicationTimer extends CountDownTimer {

    private IntentHandler intentHandler;

    public CommunicationTimer(IntentHandler intentHandler, long timeout) {
        // A 1 ms tick interval is harmless because onTick is empty.
        super( timeout, 1);
        this.intentHandler = intentHandler;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (null != intentHandler) {
            String action = intentHandler.getAction();

            if (null != action) {
                // The action is read before it is cleared, so the branches below still compare the
                // captured value.
                intentHandler.clearAction();

                if (null != intentHandler.initialiseResponse && action.equals("ACTION_GALDAVEL_PAYSERVICE_INIT")) {

                    InitialisationResponse response = new InitialisationResponse();
                    response.setSuccess(false);
                    response.setErrorMessage("communication timeout");

                    intentHandler.initialiseResponse.onInitialisationCompleted(response);

                } else if (null != intentHandler.transactionResponse && action.equals("ACTION_GALDAVEL_PAYSERVICE_TRANSACTION")) {

                    TransactionResponse response = new TransactionResponse ();
                    response.setSuccess(false);
                    response.setErrorMessage("communication timeout");

                    intentHandler.transactionResponse.onTransactionCompleted(response);
                }
            }
            // Dropping the handler makes any further onFinish call a no-op, so each callback fires
            // at most once per timer.
            intentHandler = null;
        }
    }
}
