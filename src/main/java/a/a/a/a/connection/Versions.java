package a.a.a.a.connection;

import app.ipc.dispatch.Version2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Versions {

    /**
     * Protocol versions 1 to 4 differ only in the minor part.
     */
    private static final Version2 version1 = new Version2(1, 1);
    private static final Version2 version2 = new Version2(2, 1);
    private static final Version2 version3 = new Version2(3, 1);
    private static final Version2 version4 = new Version2(4, 1);

    public static final @NotNull Version2 getVersion1() { return version1; }

    public static final boolean isAtLeast(
            final @Nullable ClientConnection connection, 
            final @NotNull Version2 version, 
            final boolean defaultValue) {
        // A null connection gives the caller's default instead of assuming any protocol.
        return connection != null ? connection.getProtocol().compareTo(version) >= 0 : defaultValue;
    }

    public static boolean isAtLeast$default(
            final ClientConnection connection, final Version2 version, boolean defaultValue, int mask, Object marker) {
        // Bit 2 set means the default was omitted, so a missing connection counts as not at least.
        if ((mask & 2) != 0) {
            defaultValue = false;
        }
        return isAtLeast(connection, version, defaultValue);
    }

    public static final @NotNull Version2 getVersion2() { return version2; }

    public static final @NotNull Version2 getVersion3() { return version3; }

    public static final @NotNull Version2 getVersion4() { return version4; }
    
}
