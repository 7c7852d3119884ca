/*
 * Builds once, at class load, two US-locale UTC formatters (a plain date, and a date-time with
 * milliseconds and a literal Z) plus a 128-entry JSON string escape table, all shared through
 * static getters.
 */
package app.json;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

public final class JsonFormats {

    private static final SimpleDateFormat dateFormat;
    private static final SimpleDateFormat dateTimeFormat;
    private static final String[] escapes;

    static {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat = format;
        format = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss.SSS\'Z\'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat = format;
        // Escape sequences indexed by character code; control characters use \\uXXXX
        String[] table = new String[128];

        for(int code = 0; 31 >= code; ++code) {
            String pattern = "\\u%04x";
            Object[] formatArgs = new Object[]{code};
            table[code] = String.format(pattern, Arrays.copyOf(formatArgs, formatArgs.length));
        }

        // These follow the loop so the short forms replace the generic escapes of 8, 9, 10 and 13;
        // other entries from 32 upward stay null.
        table[34] = "\\\"";
        table[92] = "\\\\";
        table[9] = "\\t";
        table[8] = "\\b";
        table[10] = "\\n";
        table[13] = "\\r";
        escapes = table;
    }

    public static SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    public static String[] getEscapes() {
        return escapes;
    }

    public static SimpleDateFormat getDateTimeFormat() {
        return dateTimeFormat;
    }
}
