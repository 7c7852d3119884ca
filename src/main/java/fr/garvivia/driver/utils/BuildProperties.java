/*
 * Supplies a fixed, compile-time version string through one static getter.
 */
package fr.garvivia.driver.utils;

public class BuildProperties {

    private static final String VERSION = "21.1.0";

    public static String getVersion() {
        return VERSION;
    }
}
