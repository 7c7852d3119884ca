/*
 * Holds the process-wide configuration and system information in a single shared instance. The
 * first call to configure creates it; later calls only log a warning, and getInstance returns null
 * until configure has run.
 */
package com.solralio.vim.internal.core;

import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.internal.system_information_collector.SystemInformation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsHolder {
    private static final Logger logger = LoggerFactory.getLogger(SettingsHolder.class);

    private static SettingsHolder instance = null;
    private final VimConfig config;
    private final SystemInformation systemInformation;

    private SettingsHolder(VimConfig config, SystemInformation systemInformation) {
        this.config = config;
        this.systemInformation = systemInformation;
    }

    /**
     * Returns null before configure has been called, so callers must handle that case, as
     * TerminalCounter does.
     */
    public static SettingsHolder getInstance() {
        return instance;
    }

    public static void configure(VimConfig config, SystemInformation systemInformation) {
        if (instance == null) {
            instance = new SettingsHolder(config, systemInformation);
        } else {
            //Settings singleton. Only first time configure takes effect.
            logger.warn("VIM already configured. Discarding configuration: {}", config);
        }
    }

    public final VimConfig getConfig() {
        return config;
    }

    public final SystemInformation getSystemInformation() {
        return systemInformation;
    }
}
