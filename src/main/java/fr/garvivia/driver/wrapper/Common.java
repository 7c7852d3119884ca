/*
 * Reports whether a string begins with any of several prefixes, stopping at the first match.
 */
package fr.garvivia.driver.wrapper;

class Common {

    public static boolean startsWith(String string, String[] prefixes) {
        for (String prefix : prefixes) {
            if (string.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
