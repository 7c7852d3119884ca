/*
 * Static factories store the application context weakly in the shared static sContext, then build
 * instances through private constructors that pass the context, and optionally an instance id, to
 * PaymentSdkBase.
 */
package com.solralio.payment_sdk;

import android.content.Context;

import java.lang.ref.WeakReference;

public class PaymentSdk extends PaymentSdkBase {

    public static PaymentSdk create(Context context) {
        // Each factory call overwrites sContext, so only the most recent call's application
        // context is kept.
        sContext = new WeakReference<>(context.getApplicationContext());
        return new PaymentSdk(context);
    }

    public static PaymentSdk createWithInstanceId(Context context, String instanceId) {
        sContext = new WeakReference<>(context.getApplicationContext());
        return new PaymentSdk(context,instanceId);
    }

    private PaymentSdk(Context context) { super(context); }

    private PaymentSdk(Context context, String instanceId) { super(context,instanceId); }
    public TransactionManager getTransactionManager(){
        return mPsdk.getTransactionManager();
    }
}
