package eu.quamera.baxi.log;

import android.util.Log;

/**
 * Debug output (logcat) of BAXI, silent when the trace level is LOG_NEVER.
 */
public class BaxiDebug {
    private static final String TAG = "BAXI";
    /**
     * Static and starts at LOG_NEVER, so nothing is printed until setTraceLevel is called.
     */
    private static enTraceLevel traceLevel = enTraceLevel.LOG_NEVER;

    public static void setTraceLevel(enTraceLevel level) {
        traceLevel = level;
    }

    public static void Print(String text) {
        if (traceLevel != enTraceLevel.LOG_NEVER) {
            // String.valueOf gives "null" for a null text, so Log.d always gets a string.
            Log.d(TAG, String.valueOf(text));
        }
    }
}
