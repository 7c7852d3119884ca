/*
 * Classifies the JVM's os.name property by lowercase prefix: "Linux" maps to Linux, "Windows 10"
 * to Windows and "Mac OS X" to MacOS. A missing property or any other system name throws.
 */
package fr.garvivia.driver.wrapper;

enum OsFamily {
    Linux,
    Windows,
    MacOS;

    public static OsFamily determine() {
        final String osNameProp = System.getProperty("os.name");

        if (osNameProp == null) {
            throw new RuntimeException("Cannot determine operating system:" +
                    " Property 'os.name' is null.");
        }

        final String osName = osNameProp.toLowerCase();

        if (osName.startsWith("linux")) {
            return Linux;
        }
        if (osName.startsWith("windows")) {
            return Windows;
        }
        if (osName.startsWith("mac")) {
            return MacOS;
        }

        throw new RuntimeException("Cannot determine operating system:" +
                " Unexpected 'os.name' property value: [" + osNameProp + "].");
    }
}
