// Stand-in for the native side of the Payment SDK's LoginCredentials (the login credentials): a new
// one holding them.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.LoginCredentials;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.solralio.payment_sdk.LoginCredentials$CppProxy", isInAndroidSdk = false)
public class ShadowLoginCredentials {

    @Implementation
    protected static LoginCredentials createWith2(String userId, String password, String shiftNumber, String merchantId) {
        return NativeHeap.wrap(LoginCredentials.class, "userId", userId, "password", password,
                "shiftNumber", shiftNumber, "merchantId", merchantId);
    }
}
