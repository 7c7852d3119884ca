// Stand-in for the native side of the Payment SDK's PosInformation (the POS information that the
// SDK stores): a new one (its fields are not kept).
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.PosInformation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.PosInformation$CppProxy", isInAndroidSdk = false)
public class ShadowPosInformation {

    @Implementation
    protected static PosInformation create() {
        return NativeHeap.wrap(PosInformation.class);
    }
}
