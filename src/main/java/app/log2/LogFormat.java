/*
 * Holds a shared UTC timestamp formatter and routes internal errors to the default-level sink on
 * LoggerImpl.factory; format runs a LogFormatter and turns any failure into a logged error and a
 * null result.
 */
package app.log2;

import app.log.LogFormatter;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class LogFormat {


    private static final SimpleDateFormat dateFormat;

    public static final SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    private static final void logError(String tag, String message, Exception throwable, int level, Object[] params) {
        LoggerImpl.factory.getDefaultLevels().log(level, tag, message, throwable, params);
    }

    // Default-argument variant: mask bit 8 defaults the level to 2, mask bit 16 drops the params
    public static void logError(String tag, String message, Exception throwable, int level, Object[] params, int mask, Object marker) {
        // E.g. mask 24 sends level 2 and no params; marker is not used.
        logError(tag, message, throwable, (mask & 8) != 0 ? 2 : level, (mask & 16) != 0 ? null : params);
    }

    private static final String formatSafely(LogFormatter formatter, Leveler out, Object it, int indent, String io, boolean customTag, Integer prettyPrint) {
        String result = null;
        // A null input returns null without calling the formatter.
        if (it != null) {
            try {
                result = formatter.formatMessage(out, indent, io, it, customTag, prettyPrint);
            } catch (Exception e) {
                // The error is logged at level 1 with io as the tag and the offending object as
                // the only argument, and the method then returns null.
                logError(io, "Conversion error: " + formatter, e, 1, new Object[]{it});
            }
        }

        return result;
    }

    public static final String format(LogFormatter formatter, Leveler out, Object it, int indent, String io, boolean customTag, Integer prettyPrint) {
        return formatSafely(formatter, out, it, indent, io, customTag, prettyPrint);
    }

    static  {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat = format;
    }
}
