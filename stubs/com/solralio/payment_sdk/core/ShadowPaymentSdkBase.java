// Stand-in for the loading of the Payment SDK's native library ("PaymentSdk"): PaymentSdkBase's
// static initialiser runs as written up to its last step, System.loadLibrary, whose library is the
// core that this folder stands in for.
package com.solralio.payment_sdk.core;

import com.solralio.payment_sdk.PaymentSdkBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Implements(value = PaymentSdkBase.class, isInAndroidSdk = false)
public class ShadowPaymentSdkBase {

    @Implementation
    protected static void __staticInitializer__() throws ReflectiveOperationException {
        Method initializer = PaymentSdkBase.class.getDeclaredMethod("__staticInitializer__");
        initializer.setAccessible(true);
        try {
            initializer.invoke(null);
        } catch (InvocationTargetException e) {
            // A missing native library, fatal to the real class, is swallowed here.
            if (!(e.getCause() instanceof UnsatisfiedLinkError)) throw e;
        }
    }
}
