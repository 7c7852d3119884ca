// Stand-in for the native side of the Payment SDK's Status (the status a call returns): its fields
// as the core set them.
package com.solralio.payment_sdk.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.Status$CppProxy", isInAndroidSdk = false)
public class ShadowStatus {

    @Implementation
    protected int native_getStatus(long ref) {
        return NativeHeap.<Integer>get(ref, "status");
    }

    @Implementation
    protected String native_getMessage(long ref) {
        return NativeHeap.get(ref, "message");
    }

    @Implementation
    protected String native_getType(long ref) {
        return NativeHeap.get(ref, "type");
    }

    @Implementation
    protected String native_getSessionId(long ref) {
        return NativeHeap.get(ref, "sessionId");
    }
}
