/*
 * Receives the payment service's broadcasts and sends each one, by its action, to a callback field
 * that CarbonTerminal fills in. expect() records the single pending request action, a fresh random
 * token and a started timer. takeReply() accepts a reply only when its action equals the pending
 * one and it carries the same token; it then clears the action and cancels the timer, so each
 * request gets at most one reply callback. Notification and card-check broadcasts skip that check
 * and go straight to their handlers whenever those are set.
 */
package se.galdavel.posapplib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.UUID;

/**
 * Receives the payment service's broadcasts. A reply is delivered only while its request action is
 * pending and only with the token sent to the service with that request, so one request is answered
 * once, by the service; notifications and card checks arrive at any time.
 */
class IntentHandler extends BroadcastReceiver {

    static final String ACTION_INIT = "ACTION_GALDAVEL_PAYSERVICE_INIT";
    static final String ACTION_TRANSACTION = "ACTION_GALDAVEL_PAYSERVICE_TRANSACTION";
    static final String ACTION_CHECK_FOR_UPDATES = "ACTION_GALDAVEL_PAYSERVICE_CHECK_FOR_UPDATES";
    static final String ACTION_NOTIFICATION = "ACTION_GALDAVEL_PAYSERVICE_NOTIFICATION";
    static final String ACTION_VERIFY_CARD = "ACTION_GALDAVEL_PAYSERVICE_VERIFY_CARD";

    static final String REPLY_TOKEN = "se.galdavel.posapplib.REPLY_TOKEN";
    private static final String NOTIFICATION_EVENT = "se.galdavel.posapplib.NOTIFICATION_EVENT";
    private static final String NOTIFICATION_TEXT = "se.galdavel.posapplib.NOTIFICATION_TEXT";
    private static final String VERIFY_CARD_NAME = "se.galdavel.posapplib.VERIFY_CARD_NAME";
    private static final String VERIFY_CARD_PAN = "se.galdavel.posapplib.VERIFY_CARD_PAN";

    /**
     * Package-private so CarbonTerminal can set them before each request; a null field means the
     * matching broadcast is dropped.
     */
    InitialisationResponseHandler initialiseResponse;
    NotificationHandler notificationHandler;
    TransactionResponseHandler transactionResponse;
    CardVerificationHandler cardVerificationHandler;
    UpdateCheckResponseHandler updateCheckResponse;

    /**
     * Null when nothing is pending; replyAction.equals(null) is false, so then no reply passes
     * takeReply().
     */
    private String action;
    /**
     * The token is kept after clearAction() and replaced only by the next expect().
     */
    private String token;
    private CommunicationTimer timer;

    static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_INIT);
        filter.addAction(ACTION_TRANSACTION);
        filter.addAction(ACTION_CHECK_FOR_UPDATES);
        filter.addAction(ACTION_NOTIFICATION);
        filter.addAction(ACTION_VERIFY_CARD);
        return filter;
    }

    String getAction() {
        return action;
    }

    String getToken() {
        return token;
    }

    void clearAction() {
        action = null;
    }

    /**
     * Marks action as pending; without a reply within timeout ms the timer reports a failure.
     */
    void expect(String action, long timeout) {
        this.action = action;
        // A new random UUID for every request, so a reply carrying an earlier request's token does
        // not match.
        token = UUID.randomUUID().toString();
        // The timer is created and started only after the action and token are set, so the new
        // request is fully marked as pending before it can expire.
        timer = new CommunicationTimer(this, timeout);
        timer.start();
    }

    private boolean takeReply(String replyAction, Intent intent) {
        // The action test comes first and short-circuits; the token is only read when an action is
        // pending, and expect() set both together, so it is not null there.
        if (replyAction.equals(action) && token.equals(intent.getStringExtra(REPLY_TOKEN))) {
            // The action is cleared before onReceive runs the callback, so the callback can
            // already start the next request.
            clearAction();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String replyAction = intent.getAction();
        // Broadcasts without an action match no case, so they are ignored.
        if (replyAction == null) {
            return;
        }
        switch (replyAction) {
            case ACTION_NOTIFICATION:
                if (notificationHandler != null) {
                    notificationHandler.onNotification(IntentSerialiser.getEnum(intent, NOTIFICATION_EVENT, NotificationEvent.class),
                            IntentSerialiser.getString(intent, NOTIFICATION_TEXT));
                }
                break;
            case ACTION_VERIFY_CARD:
                if (cardVerificationHandler != null) {
                    VerifyCardData data = new VerifyCardData();
                    data.setCardName(IntentSerialiser.getString(intent, VERIFY_CARD_NAME));
                    data.setCardholderObscuredPan(IntentSerialiser.getString(intent, VERIFY_CARD_PAN));
                    cardVerificationHandler.onCardVerification(data);
                }
                break;
            case ACTION_INIT:
                // takeReply() runs even when no handler is set, so the reply still ends the
                // pending request and stops its timer.
                if (takeReply(replyAction, intent) && initialiseResponse != null) {
                    initialiseResponse.onInitialisationCompleted(InitialisationResponseSerialiser.readFromIntent(intent));
                }
                break;
            case ACTION_TRANSACTION:
                if (takeReply(replyAction, intent) && transactionResponse != null) {
                    transactionResponse.onTransactionCompleted(TransactionResponseSerialiser.readFromIntent(intent));
                }
                break;
            case ACTION_CHECK_FOR_UPDATES:
                if (takeReply(replyAction, intent) && updateCheckResponse != null) {
                    updateCheckResponse.onUpdateCheckCompleted(GenericResponseSerialiser.readFromIntent(intent));
                }
                break;
            default:
                break;
        }
    }
}
