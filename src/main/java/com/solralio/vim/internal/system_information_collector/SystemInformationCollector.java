package com.solralio.vim.internal.system_information_collector;

/**
 * Utility class for collecting the information about the system.
 */
public class SystemInformationCollector {

    private SystemInformationCollector(){
        throw new IllegalStateException("Utility class");
    }
    /**
     * Creates a new collector on every call, so the values (especially free memory) reflect the
     * moment of the call. This method never throws because of a platform mismatch.
     */
    public static SystemInformation getSystemInformation() {
        return InformationCollectorFactory.createInformationCollector().getSystemInformation();
    }
}
