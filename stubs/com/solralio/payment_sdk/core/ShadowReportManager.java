// Stand-in for the native side of the Payment SDK's ReportManager: a reconciliation on its
// PaymentDevice.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.Status;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.ReportManager$CppProxy", isInAndroidSdk = false)
public class ShadowReportManager {

    @Implementation
    protected Status native_reconcileWithAcquirers(long ref, ArrayList<String> acquirers) {
        return NativeHeap.<PaymentDevice>get(ref, "device").reconcile();
    }
}
