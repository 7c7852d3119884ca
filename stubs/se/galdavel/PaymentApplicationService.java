/*
 * Stand-in for the Carbon payment app's service (package "Galdavel.WestPA", class
 * se.galdavel.PaymentApplicationService) that se.galdavel.posapplib.CarbonTerminal talks to app to
 * app. It answers the request intents (initialise, transaction, check for updates, navigation bar)
 * with the reply broadcasts the library reads, each carrying the request's reply token: terminal
 * notifications, a card check and the transaction result with card data and receipts. One test card with an available balance (minor
 * units) decides approvals; the merchant trades in NOK.
 */
package se.galdavel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Currency;
import java.util.Locale;

/**
 * Handles each started request intent by action, answers with broadcasts aimed at the request's
 * reply package and stamped with its reply token, then stops that start. The initialised flag,
 * balance, next transaction id and navigation buttons are static and guarded by the class lock, so
 * they outlive each service instance until reset; the reply token is per instance and each request
 * overwrites it. A transaction is refused without notifications when not initialised, when its
 * currency id is not the merchant currency's ISO 4217 numeric code, or when the amount is not
 * positive. Otherwise it sends present-card, card-check, processing and remove-card broadcasts
 * before the result; a purchase above the balance is declined, while a refund adds to the balance.
 * Receipts print 12345 minor units as NOK 123.45.
 */
public class PaymentApplicationService extends Service {
    private static final String P = "se.galdavel.posapplib.";
    private static final String MERCHANT_CURRENCY = "NOK";

    private static boolean initialised = false;
    private static long balance = 0;
    private static int nextTransactionId = 5000;
    private static String navigationBarButtons = null;
    private String replyToken;

    /** Resets the stand-in: not initialised, the card holding balance minor units. */
    public static synchronized void reset(long cardBalance) {
        initialised = false;
        balance = cardBalance;
        navigationBarButtons = null;
    }

    public static synchronized long getBalance() { return balance; }

    /** Buttons last enabled, e.g. "BACK,HOME", or null. */
    public static synchronized String getNavigationBarButtons() { return navigationBarButtons; }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String replyPackage = intent.getStringExtra(P + "REPLY_PACKAGE");
        replyToken = intent.getStringExtra(P + "REPLY_TOKEN");
        if ("ACTION_GALDAVEL_PAYSERVICE_INIT".equals(action)) {
            reply(replyPackage, initialise(intent));
        } else if ("ACTION_GALDAVEL_PAYSERVICE_TRANSACTION".equals(action)) {
            transaction(intent, replyPackage);
        } else if ("ACTION_GALDAVEL_PAYSERVICE_CHECK_FOR_UPDATES".equals(action)) {
            Intent reply = new Intent(action);
            reply.putExtra(P + "SUCCESS", Boolean.toString(isInitialised()));
            reply.putExtra(P + "ERROR_MESSAGE", isInitialised() ? "" : "not initialised");
            reply(replyPackage, reply);
        } else if ("ACTION_GALDAVEL_PAYSERVICE_NAVIGATION_BAR".equals(action)) {
            synchronized (PaymentApplicationService.class) {
                navigationBarButtons = intent.getStringExtra(P + "NAVIGATION_BAR_BUTTONS");
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static synchronized boolean isInitialised() { return initialised; }

    /** Accepts an SSUD and at least one main host written "address:port". */
    private Intent initialise(Intent request) {
        Intent reply = new Intent("ACTION_GALDAVEL_PAYSERVICE_INIT");
        String ssud = request.getStringExtra(P + "SSUD");
        String[] hosts = request.getStringArrayExtra(P + "MAIN_HOSTS");
        String error = null;
        if (ssud == null || ssud.trim().isEmpty()) {
            error = "missing SSUD";
        } else if (hosts == null || hosts.length == 0) {
            error = "missing host";
        } else {
            for (String host : hosts) {
                if (!host.matches("[^:]+:\\d{1,5}")) {
                    error = "invalid host " + host;
                }
            }
        }
        synchronized (PaymentApplicationService.class) {
            initialised = error == null;
        }
        reply.putExtra(P + "SUCCESS", Boolean.toString(error == null));
        reply.putExtra(P + "ERROR_MESSAGE", error == null ? "" : error);
        if (error == null) {
            reply.putExtra(P + "MERCHANT_CURRENCY", MERCHANT_CURRENCY);
        }
        return reply;
    }

    private void transaction(Intent request, String replyPackage) {
        String type = request.getStringExtra(P + "TRANSACTION_TYPE");
        long amount = request.getLongExtra(P + "AMOUNT", 0);
        int currencyId = request.getIntExtra(P + "CURRENCY_ID", 0);
        boolean refund = "REFUND".equals(type);

        Intent reply = new Intent("ACTION_GALDAVEL_PAYSERVICE_TRANSACTION");
        reply.putExtra(P + "TRANSACTION_TYPE", type);
        reply.putExtra(P + "SALE_ID", request.getStringExtra(P + "SALE_ID"));
        reply.putExtra(P + "CURRENCY_ID", currencyId);

        String error = null;
        String denial = "NONE";
        if (!isInitialised()) {
            error = "not initialised";
            denial = "TECHNICAL_ERROR";
        } else if (currencyId != Currency.getInstance(MERCHANT_CURRENCY).getNumericCode()) {
            error = "currency not supported";
            denial = "DECLINED_LOCALLY";
        } else if (amount <= 0) {
            error = "invalid amount";
            denial = "DECLINED_LOCALLY";
        }
        if (error == null) {
            notification(replyPackage, "PRESENT_CARD", "Present card");
            Intent verify = new Intent("ACTION_GALDAVEL_PAYSERVICE_VERIFY_CARD");
            verify.putExtra(P + "VERIFY_CARD_NAME", "VISA");
            verify.putExtra(P + "VERIFY_CARD_PAN", "************4242");
            reply(replyPackage, verify);
            notification(replyPackage, "PROCESSING", "Processing");
            synchronized (PaymentApplicationService.class) {
                if (!refund && amount > balance) {
                    error = "Declined by host";
                    denial = "DECLINED_BY_HOST";
                } else {
                    balance += refund ? amount : -amount;
                    reply.putExtra(P + "TRANSACTION_ID", String.valueOf(nextTransactionId++));
                }
            }
            reply.putExtra(P + "PAYMENT_TYPE", "CARD");
            reply.putExtra(P + "CARDDATA_CARD_NAME", "VISA");
            reply.putExtra(P + "CARDDATA_CARDHOLDER_PAN", "************4242");
            reply.putExtra(P + "CARDDATA_CONTACTLESS", "true");
            reply.putExtra(P + "CARDDATA_POS_ENTRY_MODE", "CONTACTLESS");
            reply.putExtra(P + "AUTHDATA_RESPONSE_CODE", error == null ? "00" : "05");
            reply.putExtra(P + "AUTHDATA_APPROVAL_CODE", error == null ? "A1B2C3" : "");
            reply.putExtra(P + "AUTHDATA_AUTHORISING_ENTITY", "ONLINE");
            notification(replyPackage, "REMOVE_CARD", error == null ? "Approved" : "Declined");
        }
        reply.putExtra(P + "SUCCESS", Boolean.toString(error == null));
        reply.putExtra(P + "ERROR_MESSAGE", error == null ? "" : error);
        reply.putExtra(P + "DENIAL_REASON", denial);
        if (error == null) {
            String text = String.format(Locale.ROOT, "%s\nVISA ************4242\n%s %d.%02d\n",
                    refund ? "REFUND" : "PURCHASE", MERCHANT_CURRENCY, amount / 100, amount % 100);
            reply.putExtra(P + "TOTAL_AMOUNT", amount);
            reply.putExtra(P + "CARDHOLDER_RECEIPT", text + "CARDHOLDER COPY");
            reply.putExtra(P + "MERCHANT_RECEIPT", text + "MERCHANT COPY");
        }
        reply(replyPackage, reply);
    }

    private void notification(String replyPackage, String event, String text) {
        Intent intent = new Intent("ACTION_GALDAVEL_PAYSERVICE_NOTIFICATION");
        intent.putExtra(P + "NOTIFICATION_EVENT", event);
        intent.putExtra(P + "NOTIFICATION_TEXT", text);
        reply(replyPackage, intent);
    }

    private void reply(String replyPackage, Intent reply) {
        reply.setPackage(replyPackage);
        reply.putExtra(P + "REPLY_TOKEN", replyToken);
        sendBroadcast(reply);
    }
}
