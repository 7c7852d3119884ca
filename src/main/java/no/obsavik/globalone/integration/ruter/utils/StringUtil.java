/*
 * Static helpers that test an array for a string ignoring case and join an array with a delimiter.
 */
package no.obsavik.globalone.integration.ruter.utils;

public class StringUtil {
    public static boolean containsIgnoreCase(String[] array, String s) {
        for (String item : array) {
            // A null s matches only a null item, and a null item never matches a non-null s.
            if (s == null && item == null) {
                return true;
            }
            if (s != null && s.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    public static String join(String[] array, String delimiter) {
        String result;
        int length = array.length;

        if (length == 0) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            // The delimiter goes only between items: {a,b} joined with a comma gives a,b.
            sb.append(array[0]);

            for (int i = 1; i < length; ++i) {
                sb.append(delimiter).append(array[i]);
            }

            result = sb.toString();
        }
        return result;
    }
}
