/*
 * Supports handler use in two ways. It swaps a SessionHandler for the one bound to the current
 * looper. It also starts daemon HandlerThreads that log when they are closed. createHandlerThread
 * starts the thread before returning it, so callers always receive a thread that is already
 * running.
 */
package app.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.Closeable;

import app.log.Logger2;
import app.util.ObjectStrings;

public final class HandlerUtils {
    /**
     * Returns the handler from {@link SessionHandler#forCurrentLooper()} if there is one, else the given handler.
     */
    public static final Handler unwrap(Handler handler) {
        // Only SessionHandler instances are swapped for the current looper's handler; other
        // handlers, and null, pass through unchanged.
        SessionHandler clientHandler = handler instanceof SessionHandler ? (SessionHandler) handler : null;
        if (clientHandler != null) {
            SessionHandler current = clientHandler.forCurrentLooper();
            // When forCurrentLooper gives null, the handler that was passed in is returned.
            if (current != null) {
                handler = current;
            }
        }
        return handler;
    }

    public static final HandlerThread createHandlerThread(String name, int priority) {
        return startDaemonThread(name, priority);
    }

    private static final HandlerThread startDaemonThread(String name, int priority) {
        LoggingHandlerThread thread = new LoggingHandlerThread(name, priority);
        // setDaemon has to come before start, because Thread throws IllegalThreadStateException
        // once it has started. As a daemon, this thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static final class LoggingHandlerThread extends HandlerThread implements Closeable {
        LoggingHandlerThread(String name, int priority) {
            super(name, priority);
        }

        private final Logger2 getLog() {
            // The client is looked up on every call, so logging follows whichever client is
            // registered at that moment and is skipped when none is.
            ClientImpl client = ClientRegistry.INSTANCE.peekClient();
            return client != null ? client.getLog2() : null;
        }

        @Override
        public void close() {
            Logger2 log = getLog();
            if (log != null) {
                log.atLevel(Log.DEBUG, "Handler thread closed: %s", new Object[]{this});
            }
            // quit is wrapped so that any exception from it is logged at error level instead of
            // escaping close.
            try {
                quit();
            } catch (Exception e) {
                Logger2 errorLog = getLog();
                if (errorLog != null) {
                    errorLog.atPriority(Log.ERROR, e, "Handler thread close raised exception: %s", new Object[]{this});
                }
            }
        }

        @Override
        public String toString() {
            // The description includes the thread name and id, and isAlive is passed as the final
            // flag.
            return ObjectStrings.describeDefault(this, new Object[]{getName(), Long.valueOf(getId())}, isAlive());
        }
    }
}
