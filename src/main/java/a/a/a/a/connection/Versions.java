/*
 * Defines four fixed protocol versions and a check of a connection's protocol against one of them
 * that tolerates a null connection.
 */
package a.a.a.a.connection;

import app.ipc.dispatch.ProtocolVersion;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Versions {

    /**
     * Protocol versions 1 to 4 differ only in the minor part.
     */
    private static final ProtocolVersion version1 = new ProtocolVersion(1, 1);
    /**
     * Each constant is created once and shared, so every getter returns the same instance each
     * time.
     */
    private static final ProtocolVersion version2 = new ProtocolVersion(2, 1);
    private static final ProtocolVersion version3 = new ProtocolVersion(3, 1);
    private static final ProtocolVersion version4 = new ProtocolVersion(4, 1);

    public static final @NotNull ProtocolVersion getVersion1() { return version1; }

    public static final boolean isAtLeast(
            final @Nullable ClientConnection connection, 
            final @NotNull ProtocolVersion version, 
            final boolean defaultValue) {
        // An equal version passes. With no connection the caller's default decides, so a null
        // connection with default true yields true.
        return connection != null ? connection.getProtocol().compareTo(version) >= 0 : defaultValue;
    }

    public static boolean isAtLeast$default(
            final ClientConnection connection, final ProtocolVersion version, boolean defaultValue, int mask, Object marker) {
        // Bit value 2 in mask replaces the given default with false, so a null connection then
        // fails the check.
        if ((mask & 2) != 0) {
            defaultValue = false;
        }
        return isAtLeast(connection, version, defaultValue);
    }

    public static final @NotNull ProtocolVersion getVersion2() { return version2; }

    public static final @NotNull ProtocolVersion getVersion3() { return version3; }

    public static final @NotNull ProtocolVersion getVersion4() { return version4; }
    
}
