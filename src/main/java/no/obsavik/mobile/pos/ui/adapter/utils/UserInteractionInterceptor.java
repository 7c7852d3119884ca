package no.obsavik.mobile.pos.ui.adapter.utils;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Touches and keys in a dialog's window reach the dialog, not the activity; wrapping the window's
 * callback reports them to the activity's onUserInteraction too, so its idle timers see them.
 */
public class UserInteractionInterceptor {

    private UserInteractionInterceptor() {
    }

    public static void wrapWindowCallback(Window window, final Activity activity) {
        if (window == null || activity == null) {
            return;
        }
        final Window.Callback original = window.getCallback();
        // A callback that is already a proxy is left alone, so calling this twice does not report
        // each event twice.
        if (original == null || Proxy.isProxyClass(original.getClass())) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    // Only key events and the first touch of a gesture count, so moves and lifts
                    // do not call onUserInteraction again.
                    if ("dispatchKeyEvent".equals(name)
                            || ("dispatchTouchEvent".equals(name) && ((MotionEvent) args[0]).getAction() == MotionEvent.ACTION_DOWN)) {
                        activity.onUserInteraction();
                    }
                    try {
                        return method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        // Rethrow the callback's own exception, not the reflection wrapper around
                        // it.
                        throw e.getCause();
                    }
                }));
    }
}
