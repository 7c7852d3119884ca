/*
 * Sends requests to the payment service as explicit intents and hands its broadcast replies to
 * callbacks. register() must come first: it stores the activity that starts the service and whose
 * package name goes out as the reply package, and it registers the shared IntentHandler for reply
 * broadcasts. initialise(), doTransaction() and checkForUpdates() put their callbacks on that
 * handler. sendRequest() then marks the action as pending with a fresh token and a timeout, and
 * starts the service. If the start fails, it clears the pending action again.
 * enableNavigationBar() starts the service without marking anything as pending.
 */
package se.galdavel.posapplib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * App-to-app link to the Carbon payment service. Requests go to the service as intents; its
 * replies come back as broadcasts to the activity given to register(), taken only with the token
 * that went to the service with the request. One request with a reply can be pending at a time.
 */
public class CarbonTerminal {

    private static final String ACTION_NAVIGATION_BAR = "ACTION_GALDAVEL_PAYSERVICE_NAVIGATION_BAR";
    private static final String REPLY_PACKAGE = "se.galdavel.posapplib.REPLY_PACKAGE";
    private static final String SSUD = "se.galdavel.posapplib.SSUD";
    private static final String MAIN_HOSTS = "se.galdavel.posapplib.MAIN_HOSTS";
    private static final String ALTERNATIVE_HOSTS = "se.galdavel.posapplib.ALTERNATIVE_HOSTS";
    private static final String NAVIGATION_BAR_BUTTONS = "se.galdavel.posapplib.NAVIGATION_BAR_BUTTONS";

    /**
     * Timeouts in milliseconds: 60 * 1000 is 60000 ms, one minute, and 5 * 60 * 1000 is 300000 ms,
     * five minutes, so a transaction may wait five times as long as initialisation or an update
     * check.
     */
    static final long INIT_TIMEOUT = 60 * 1000;
    static final long TRANSACTION_TIMEOUT = 5 * 60 * 1000;
    static final long UPDATE_CHECK_TIMEOUT = 60 * 1000;

    /**
     * One handler serves this object for its whole life: it holds the callbacks, the pending
     * action and its token, and it is the receiver that register() installs.
     */
    private final IntentHandler intentHandler = new IntentHandler();
    /**
     * Set by register() and reset to null by unregister(); while it is null, doTransaction(),
     * checkForUpdates(), enableNavigationBar() and startService() return false.
     */
    private Activity activity;

    public void register(Activity activity) {
        this.activity = activity;
        // From API 33 a receiver registered at run time must say whether other apps may reach it;
        // RECEIVER_EXPORTED lets the payment service, a separate app, deliver its replies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(intentHandler, IntentHandler.createFilter(), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(intentHandler, IntentHandler.createFilter());
        }
    }

    public void unregister() {
        if (activity != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is only logged, and the activity is still dropped.
            try {
                activity.unregisterReceiver(intentHandler);
            } catch (IllegalArgumentException e) {
                Log.w("CarbonTerminal", "Receiver was not registered");
            }
            activity = null;
        }
    }

    /**
     * The result goes to initialisationHandler; terminal notifications from now on go to
     * notificationHandler.
     */
    public void initialise(TerminalSettings settings, InitialisationResponseHandler initialisationHandler, NotificationHandler notificationHandler) {
        // The callbacks are stored before anything is sent, so both a reply and the failure path
        // below find them in place.
        intentHandler.initialiseResponse = initialisationHandler;
        intentHandler.notificationHandler = notificationHandler;

        Intent intent = createIntent(IntentHandler.ACTION_INIT);
        intent.putExtra(SSUD, settings.getSsud());
        intent.putExtra(MAIN_HOSTS, settings.getMainHosts());
        intent.putExtra(ALTERNATIVE_HOSTS, settings.getAlternativeHosts());
        // initialise() neither checks for a registered activity nor for a pending request;
        // expect() inside sendRequest() replaces any pending action and token.
        if (!sendRequest(intent, IntentHandler.ACTION_INIT, INIT_TIMEOUT)) {
            // When the service cannot be started, the failure is reported synchronously, on the
            // caller's thread, before initialise() returns.
            InitialisationResponse response = new InitialisationResponse();
            response.setSuccess(false);
            response.setErrorMessage("payment service not available");
            initialisationHandler.onInitialisationCompleted(response);
        }
    }

    /**
     * Returns false, with no callback to follow, when not registered, when another request is
     * pending or when the payment service cannot be reached.
     */
    public boolean doTransaction(TransactionRequest request, TransactionResponseHandler responseHandler, CardVerificationHandler cardVerificationHandler) {
        // A non-null action means a request is still waiting for its reply or timeout, so a second
        // request is refused rather than overwriting the first one's token.
        if (activity == null || intentHandler.getAction() != null) {
            return false;
        }
        intentHandler.transactionResponse = responseHandler;
        intentHandler.cardVerificationHandler = cardVerificationHandler;

        Intent intent = createIntent(IntentHandler.ACTION_TRANSACTION);
        TransactionRequestSerialiser.writeToIntent(request, intent);
        return sendRequest(intent, IntentHandler.ACTION_TRANSACTION, TRANSACTION_TIMEOUT);
    }

    public boolean checkForUpdates(UpdateCheckResponseHandler responseHandler) {
        if (activity == null || intentHandler.getAction() != null) {
            return false;
        }
        intentHandler.updateCheckResponse = responseHandler;
        return sendRequest(createIntent(IntentHandler.ACTION_CHECK_FOR_UPDATES), IntentHandler.ACTION_CHECK_FOR_UPDATES, UPDATE_CHECK_TIMEOUT);
    }

    /**
     * Shows only the given buttons of the system navigation bar while the payment service is in
     * front.
     */
    public boolean enableNavigationBar(NavigationBarButtons... buttons) {
        if (activity == null) {
            return false;
        }
        // The button names are joined with commas, for example two buttons named A and B give
        // "A,B".
        StringBuilder names = new StringBuilder();
        for (NavigationBarButtons button : buttons) {
            // The comma goes only between names, never before the first or after the last.
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(button.name());
        }
        Intent intent = createIntent(ACTION_NAVIGATION_BAR);
        intent.putExtra(NAVIGATION_BAR_BUTTONS, names.toString());
        return startService(intent);
    }

    private Intent createIntent(String action) {
        Intent intent = new Intent(action);
        // The explicit component means only the payment service's class receives the intent.
        intent.setComponent(new ComponentName(Constants.PAYMENT_SERVICE_PACKAGE, Constants.PAYMENT_SERVICE_CLASS_NAME));
        // The reply package is added only while an activity is registered.
        if (activity != null) {
            intent.putExtra(REPLY_PACKAGE, activity.getPackageName());
        }
        return intent;
    }

    private boolean sendRequest(Intent intent, String action, long timeout) {
        // expect() creates the token, so it must run before the token is put on the intent; in the
        // other order the intent would carry the previous token, and takeReply() would reject the
        // reply.
        intentHandler.expect(action, timeout);
        intent.putExtra(IntentHandler.REPLY_TOKEN, intentHandler.getToken());
        if (!startService(intent)) {
            // Clearing the action stops the failed request from blocking later ones as if it were
            // still pending.
            intentHandler.clearAction();
            return false;
        }
        return true;
    }

    private boolean startService(Intent intent) {
        if (activity == null) {
            return false;
        }
        try {
            // startService returns null when no such service exists. Thrown exceptions, such as a
            // SecurityException or a background-start IllegalStateException, are also turned into
            // false.
            return activity.startService(intent) != null;
        } catch (Exception e) {
            Log.e("CarbonTerminal", "Could not reach the payment service: " + e.getMessage());
            return false;
        }
    }
}
