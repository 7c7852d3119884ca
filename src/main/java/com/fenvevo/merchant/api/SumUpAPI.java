package com.fenvevo.merchant.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class SumUpAPI {

    /**
     * Fires off an intent, opening the SumUp Payments Activity for started with
     * {@link android.app.Activity#startActivityForResult(Intent, int)}.
     * The method has a callback when the application returns back to your app, which
     * will be {@link android.app.Activity#onActivityResult(int, int, Intent)}.
     *
     * @param activity    the activity instance
     * @param payment     the payment object built with the {@link SumUpPayment}
     * @param requestCode the integer request code to be used for {@link android.app.Activity#onActivityResult(int, int, Intent)}
     */
    public static void openPaymentActivity(Activity activity, SumUpPayment payment, int requestCode) {
        Intent intent = prepareIntent(activity, payment);
        SumUpAPIHelper.startPaymentIntentForResult(activity, intent, requestCode);
    }

    /**
     * Optional extras are added only when set, so the receiving app sees them as absent rather
     * than null. Affiliate key, amount and currency are always present because build() rejects
     * payments without them.
     */
    private static Intent prepareIntent(Context context, SumUpPayment payment) {
        Intent intent = SumUpAPIHelper.getPaymentIntent(context);
        intent.putExtra("affiliate-key", payment.getAffiliateKey());
        intent.putExtra("amount", payment.getProductAmount());
        intent.putExtra("currency", payment.getCurrency().getIsoCode());

        if (payment.getForeignTransactionId() != null) {
            intent.putExtra("foreign-tx-id", payment.getForeignTransactionId());
        }

        if (payment.getProductTitle() != null) {
            intent.putExtra("title", payment.getProductTitle());
        }

        if (payment.getReceiptPhoneNumber() != null) {
            intent.putExtra("receipt-mobilephone", payment.getReceiptPhoneNumber());
        }

        if (payment.getReceiptEmailAddress() != null) {
            intent.putExtra("receipt-email", payment.getReceiptEmailAddress());
        }

        if (payment.getAdditionalInfo() != null) {
            intent.putExtra("addition-info", payment.getAdditionalInfo());
        }

        // This extra is either absent or true, since the builder can only set it to TRUE.
        if (payment.isSkipSuccess() != null) {
            intent.putExtra("skip-screen-success", payment.isSkipSuccess());
        }

        return intent;
    }
}
