package fr.garvivia.driver.details.reader;

import fr.garvivia.driver.utils.BuildProperties;

/**
 * Utility class to read version info.
 */
public class VersionReader {

    /**
     * Get the API major version from the build properties. Get '0' on parsing error.
     * @return The API major version; 0 on parsing error.
     */
    public static int getApiVersion() {
        String version = BuildProperties.getVersion();
        int major = 0;
        try {
            // For "3.1.4" the split gives ["3","1","4"] and the major is 3; a null version or
            // non-numeric part falls back to 0.
            String[] split = version.split("\\.");
            major = Integer.parseInt(split[0]);
        } catch (Exception ignored) {
        }
        return major;
    }
}
