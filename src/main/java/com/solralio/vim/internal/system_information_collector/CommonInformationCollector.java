/*
 * Builds a snapshot from JVM properties and memory figures alone, used when no platform-specific
 * collector can be created.
 */
package com.solralio.vim.internal.system_information_collector;

/**
 * Fallback information collector using only platform-independent data.
 */
class CommonInformationCollector extends InformationCollector {

    @Override
    SystemInformation getSystemInformation() {
        // The device, screen and Bluetooth fields are never set, so their getters return null, and
        // Bluetooth support reads as null, not false.
        SystemInformation systemInformation = new SystemInformation.Builder()
                .osName(getOSName())
                .osVersion(getOSVersion())
                .freeMemory(getFreeMemory())
                .totalMemory(getTotalMemory())
                .build();
        return systemInformation;
    }

}
