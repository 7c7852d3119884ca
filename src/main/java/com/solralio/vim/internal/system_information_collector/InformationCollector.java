/*
 * Supplies platform-independent getters, read from JVM system properties and Runtime, which
 * subclasses combine into a SystemInformation and may override, as the Android collector does for
 * OS name and version.
 */
package com.solralio.vim.internal.system_information_collector;

/**
 * Base class for system specific information retrieval.
 */
abstract class InformationCollector {

    abstract SystemInformation getSystemInformation();

    String getOSName() {
        // System.getProperty returns null when the property is unset, and that null passes through
        // into the snapshot.
        return System.getProperty("os.name");
    }

    String getOSVersion() {
        return System.getProperty("os.version");
    }

    String getTotalMemory() {
        // Runtime figures describe the JVM heap in bytes at the moment of the call, not physical
        // RAM.
        long totalMemory = Runtime.getRuntime().totalMemory();
        return Long.toString(totalMemory);
    }

    String getFreeMemory() {
        long freeMemory = Runtime.getRuntime().freeMemory();
        return Long.toString(freeMemory);
    }

    String getAvailableProcessors() {
        int availableCPUs = Runtime.getRuntime().availableProcessors();
        return Integer.toString(availableCPUs);
    }

    String getRuntimeVersion() {
        return System.getProperty("java.version");
    }

}
