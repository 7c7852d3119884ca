/*
 * Holds fixed SDK version constants and creates random UUIDs.
 */
package app.dispatch;

import java.util.UUID;

public final class SdkVersions {
    public static final SdkVersions INSTANCE = new SdkVersions();

    /** SDK version 1.3.2. */
    private static final Version v13 = new Version(1, 3, 2);

    /** SDK version 1.4.0. */
    private static final Version v14 = new Version(1, 4, 0);

    /** SDK version 1.5.1. */
    private static final Version v15 = new Version(1, 5, 1);

    /** SDK version 1.6.0. */
    private static final Version v16 = new Version(1, 6, 0);

    /** SDK version 1.4.0. */
    private static final Version legacy = new Version(1, 4, 0);

    private SdkVersions() {}

    public static UUID newId() {
        // Each call gives a new random, type 4 UUID.
        return UUID.randomUUID();
    }

    /**
     * legacy and v14 are separate objects, so comparing them by reference gives false even though
     * their numbers match.
     */
    public final Version getLegacy() {
        return legacy;
    }

    public final Version getV13() {
        return v13;
    }

    public final Version getV14() {
        return v14;
    }

    public final Version getV15() {
        return v15;
    }

    public final Version getV16() {
        return v16;
    }
}
