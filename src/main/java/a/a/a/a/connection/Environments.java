/*
 * Holds the fixed list of host package targets and a debug switch, both read when the server
 * service lookup is built.
 */
package a.a.a.a.connection;

import app.component.query.PackageTarget;

import org.jetbrains.annotations.NotNull;

public final class Environments {

    private static final boolean debug;

    static {
        // Assigned only here, so isDebug returns false for the life of the process.
        debug = false;
    }
    
    /**
     * The last entry has no process name.
     */
    private static final PackageTarget[] hosts = new PackageTarget[] {
        new PackageTarget("io.renbeza", "dev"),
        new PackageTarget("io.renbeza", "test"),
        new PackageTarget("io.renbeza", "qa"),
        new PackageTarget("io.renbeza", "sandbox"),
        new PackageTarget("io.renbeza", "staging"),
        new PackageTarget("io.renbeza", null)
    };

    /**
     * Returns the shared array itself, so a caller that writes into it changes what later callers
     * see.
     */
    public static final @NotNull PackageTarget[] getHosts() { return hosts; }

    public static final boolean isDebug() { return debug; }

}
