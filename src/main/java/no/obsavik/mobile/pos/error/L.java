/*
 * Static logging facade that sends each call both to SLF4J and to Android logcat. The private
 * constructor keeps it from being instantiated.
 */
package no.obsavik.mobile.pos.error;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common logger.
 */
public class L {

    private static final Logger logger = LoggerFactory.getLogger(L.class);

    private L() {
    }

    /**
     * Every message goes both to SLF4J and to Android logcat under the tag "Obsavik".
     */
    public static void d(final String message) {
        logger.debug(message);
        Log.d("Obsavik", message);
    }

    /**
     * SLF4J uses one fixed logger name, so the tag is folded into the text as "tag -> message";
     * logcat receives the tag separately.
     */
    public static void d(final String tag, final String message) {
        logger.debug(tag + " -> " + message);
        Log.d(tag, message);
    }

    public static void e(final String tag, final String message, final Throwable th) {
        logger.error(tag + " -> " + message, th);
        Log.e(tag, message, th);
    }

    /**
     * Logs under "Obsavik" with an empty logcat message, so the throwable's stack trace carries
     * all the detail.
     */
    public static void e(final Throwable th) {
        logger.error("Error", th);
        Log.e("Obsavik", "", th);
    }

}
