package se.galdavel.posapplib;

import android.content.Intent;
import android.os.Bundle;

import java.util.Date;

/**
 * Typed access to intent extras. Readers accept a value written as text as well as the typed
 * form, and fall back to the default when the extra is absent or unreadable.
 */
abstract class IntentSerialiser {

    private static Object get(Intent intent, String key) {
        // A null intent or an intent without extras reads as absent.
        Bundle extras = intent == null ? null : intent.getExtras();
        return extras == null ? null : extras.get(key);
    }

    protected static String getString(Intent intent, String key) {
        Object value = get(intent, key);
        // Any type becomes text, e.g. an int extra 578 reads as "578".
        return value == null ? null : value.toString();
    }

    protected static boolean getBool(Intent intent, String key, boolean defaultValue) {
        Object value = get(intent, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // parseBoolean is true only for "true", ignoring case; any other text, e.g. "yes",
            // gives false rather than the default.
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    protected static int getInt(Intent intent, String key, int defaultValue) {
        Object value = get(intent, key);
        try {
            // Numbers are narrowed without a check: a long 5000000000 becomes 705032704; text that
            // does not parse gives the default.
            return value instanceof Number ? ((Number) value).intValue() : value == null ? defaultValue : Integer.parseInt(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected static long getLong(Intent intent, String key, long defaultValue) {
        Object value = get(intent, key);
        try {
            // A double extra is truncated toward zero, e.g. 12.9 reads as 12.
            return value instanceof Number ? ((Number) value).longValue() : value == null ? defaultValue : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    protected static double getDouble(Intent intent, String key, double defaultValue) {
        Object value = get(intent, key);
        try {
            return value instanceof Number ? ((Number) value).doubleValue() : value == null ? defaultValue : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Dates travel as milliseconds since 1970; null when absent.
     */
    protected static Date getDate(Intent intent, String key) {
        Object value = get(intent, key);
        if (value == null) {
            return null;
        }
        // Long.MIN_VALUE marks unreadable text, so an extra holding exactly Long.MIN_VALUE also
        // reads as null.
        long millis = getLong(intent, key, Long.MIN_VALUE);
        return millis == Long.MIN_VALUE ? null : new Date(millis);
    }

    /**
     * Null for an absent extra or a name that is not a constant of the enum.
     */
    protected static <E extends Enum<E>> E getEnum(Intent intent, String key, Class<E> enumClass) {
        String name = getString(intent, key);
        if (name == null) {
            return null;
        }
        try {
            // valueOf is case-sensitive, so "online" does not match ONLINE and gives null.
            return Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    protected static void put(Intent intent, String key, String value) {
        // A null value is stored as an extra, but get reads it back the same as an absent one.
        intent.putExtra(key, value);
    }

    protected static void put(Intent intent, String key, int value) {
        intent.putExtra(key, value);
    }

    protected static void put(Intent intent, String key, long value) {
        intent.putExtra(key, value);
    }
}
