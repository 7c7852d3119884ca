/*
 * Supplies two LogSink implementations: one writes to Android's Log and one discards everything,
 * and getNoopSink returns the discarding one.
 */
package app.log2;

import android.util.Log;

public final class LogSinks {

    /**
     * Writes every call at error priority whatever the severity argument, then writes one extra
     * line per argument.
     */
    private static final LogSink logcatSink = new LogSink() {
        @Override
        public void log(int severity, LogEvent logger, String message, Exception throwable, Object[] params) {
            Log.e(logger.getMethodName(), message, throwable);
            if (params != null) {
                int index = 0;

                for (Object param : params) {
                    // The tag is the event's method name; each line reads like "- arg 0: 5
                    // (java.lang.Integer)", with null as the class of a null argument.
                    Log.e(logger.getMethodName(), "- arg " + index + ": " + param + " (" + (param != null ? (Object)param.getClass().getName() : (Object)null) + ')');
                    index++;
                }
            }

        }


        @Override
        public void log(int severity, String tag, String message, Exception throwable, Object[] params) {
            Log.e(tag, message, throwable);
            if (params != null) {
                int index = 0;

                for (Object param : params) {
                    Log.e(tag, "- arg " + index + ": " + param + " (" + (param != null ? (Object)param.getClass().getName() : (Object)null) + ')');
                    index++;
                }
            }
        }


    };


    /**
     * Ignores every call, so nothing reaches the platform log.
     */
    private static final LogSink noopSink = new LogSink() {
        @Override
        public void log(int severity, LogEvent logger, String message, Exception throwable, Object[] params) {
            // Do nothing - completely silent logging
        }

        @Override
        public void log(int severity, String tag, String message, Exception throwable, Object[] params) {
            // Do nothing - completely silent logging
        }


    };

    public static final LogSink getNoopSink() {
        return noopSink;
    }
}
