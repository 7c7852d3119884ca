/*
 * Launches the external payment app from a caller's activity. getPaymentIntent builds the one
 * intent used both to launch the app and to check for it, and startPaymentIntentForResult checks
 * before launching, falling back to redirectToDownload when the intent does not resolve.
 */
package com.fenvevo.merchant.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

final class SumUpAPIHelper {

    /**
     * Tags the request with the caller's package name; the payment extras are added on top of this
     * intent by the caller of this method.
     */
    static Intent getPaymentIntent(Context context) {
        Intent intent = new Intent("com.fenvevo.payment", Uri.parse("sumupmerchant://pay/1.0"));
        intent.putExtra("app-id", context.getPackageName());
        return intent;
    }

    static void startPaymentIntentForResult(Activity activity, Intent intent, int requestcode) {
        if (isSumUpAppInstalled(activity)) {
            activity.startActivityForResult(intent, requestcode);
        } else {
            redirectToDownload(activity);
        }
    }

    public static boolean isSumUpAppInstalled(Context context) {
        Intent intent = getPaymentIntent(context);
        PackageManager packageManager = context.getPackageManager();
        // A null result means no installed activity handles this action and URI, so nothing would
        // receive the launch.
        return packageManager.resolveActivity(intent, 0) != null;
    }

    private static void redirectToDownload(Context context) {
        Log.e("SumUp", "SumUp App not installed our outdated. Please install the SumUp app");
        Intent intent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.kaching.merchant")
        );

        // When no store app can open the link, the redirect only leaves the log line, and the
        // caller gets no onActivityResult callback.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }
}
