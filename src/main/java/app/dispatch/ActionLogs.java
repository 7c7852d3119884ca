/*
 * Holds two static helpers. One runs a block while holding a ReentrantLock. The other builds a log
 * string for an action from its name, a duration and a text.
 */
package app.dispatch;

import app.util.ObjectStrings;

import io.renbeza.client.Action;
import io.renbeza.client.ClientOptions;
import io.renbeza.client.domain.Integrator;

import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function0;

public final class ActionLogs {
    /**
     * The lock is taken before the try, so unlock runs only after lock() has succeeded. The
     * finally releases it whether the block returns or throws.
     */
    public static final <T> T withLock(ReentrantLock lock, Function0<? extends T> block) {
        lock.lock();
        try {
            return block.invoke();
        } finally {
            lock.unlock();
        }
    }

    public static final String formatActionLog(Action<?> action, String name, Long duration, String text) {
        ClientImpl client = ClientRegistry.INSTANCE.peekClient();
        if (client != null) {
            ClientOptions clientOptions = client.getClientOptions();
            if (clientOptions != null) {
                Integrator integrator = clientOptions.getIntegrator();
                if (integrator != null) {
                    integrator.getEnvironment();
                }
            }
        }
        // Duration and text are passed as the extra values, in that order, after the action and
        // its name. The false flag goes through to describeNamed unchanged.
        return ObjectStrings.describeNamed(action, name, new Object[]{duration, text}, false);
    }
}
