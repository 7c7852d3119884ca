package com.alnolix.pclutilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log entry points of the PCL libraries. Messages go through PclLogManager, which writes them to
 * logcat and to the installed listener while logging is on.
 */
public class PclLog {

    public static void d(String tag, String format, Object... args) {
        log(Level.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Level.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Level.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Level.ERROR, tag, format, args);
    }

    private static void log(Level level, String tag, String format, Object... args) {
        // Formats only when args are given, so a lone format with a stray % is logged as is. For
        // example, d(t, "100%") logs "100%".
        String msg = (args == null || args.length == 0) ? format : String.format(format, args);
        // Stamped at the call, not when a listener writes the entry.
        PclLogManager.log(level, tag, msg, new Date());
    }

    public enum Level {
        /**
         * Each value is the matching android.util.Log priority. The letter appears in toString.
         */
        DEBUG(android.util.Log.DEBUG, "D"),
        INFO(android.util.Log.INFO, "I"),
        WARN(android.util.Log.WARN, "W"),
        ERROR(android.util.Log.ERROR, "E");

        private final int value;
        private final String letter;

        Level(int value, String letter) {
            this.value = value;
            this.letter = letter;
        }

        /**
         * The android.util.Log priority.
         */
        public int getValue() {
            return value;
        }
    }

    public static class Log {
        private final String tag;
        private final Date date;
        private final Level level;
        private final String message;

        public Log(String tag, Date date, Level level, String message) {
            this.tag = tag;
            this.date = date;
            this.level = level;
            this.message = message;
        }

        public String getTag() {
            return tag;
        }

        public Level getLevel() {
            return level;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits ASCII, and no year is printed.
            return new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(date) + " " + level.letter + "/" + tag + ": " + message;
        }
    }

    /**
     * Receives the log entries; load() runs before each entry, remove() when the listener is
     * replaced or logging stops.
     */
    public abstract static class Listener {
        /**
         * Package-private, so only classes in this package can override or call load and remove.
         */
        void load() {
        }

        /**
         * An implementation may block here, and an interrupt stops it through the
         * InterruptedException.
         */
        public abstract void onLogEvent(Log log) throws InterruptedException;

        void remove() {
        }
    }
}
