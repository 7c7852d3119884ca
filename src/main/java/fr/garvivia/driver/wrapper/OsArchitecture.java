/*
 * Maps the JVM's os.arch property to one of two x86 variants by lowercasing it and matching known
 * prefixes. For example "amd64" yields X86_64 and "i686" yields X86; any other value, such as an
 * ARM name, throws.
 */
package fr.garvivia.driver.wrapper;

enum OsArchitecture {
    X86,
    X86_64;

    private static final String[] X86_VARIANTS = {"x86", "i386", "i486", "i586", "i686"};
    private static final String[] X86_64_VARIANTS = {"amd64", "x86_64"};

    public static OsArchitecture determine() {
        final String osArchName = System.getProperty("os.arch");
        if (osArchName == null) {
            throw new RuntimeException("Failed to determine OS architecture:" +
                    " Property 'os.arch' is null.");
        }

        // Lowercasing lets values such as "X86_64" or "AMD64" match the lowercase prefix tables.
        final String normalizedOsArchName = osArchName.toLowerCase();

        // 64-bit first: "x86_64" also starts with the 32-bit prefix "x86".
        if (Common.startsWith(normalizedOsArchName, X86_64_VARIANTS)) {
            return X86_64;
        }
        if (Common.startsWith(normalizedOsArchName, X86_VARIANTS)) {
            return X86;
        }

        throw new RuntimeException("Failed to determine OS architecture:" +
                " Unexpected 'os.arch' property value: [" + osArchName + "].");
    }
}
