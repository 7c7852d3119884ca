package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for configuring logging implementation.
 */
public class LogConfiguration {

    /**
     * Slf4j logger used for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(LogConfiguration.class);

    /**
     * Logger configurator (depending on actuall used slf4j implementation).
     */
    private static LoggerConfigurator instance = null;

    /**
     * Private constructor, prevent instantiation.
     */
    private LogConfiguration() {
        // Throwing guards against creation by reflection, not just by normal calls.
        throw new IllegalStateException("Utility class");
    }

    /**
     * This method initializes logging implementation.
     * @param logLocation Location where logs should be saved.
     * @param level Level of logging
     * @param useParentHandlers Filag that determines if parent appenders should be used or not.
     * @throws VimConfigException Configuration error.
     */
    public static void configure(final String logLocation, final VimLogLevel level, final boolean useParentHandlers)
            throws VimConfigException {
        // Only the first call configures logging; later calls, even with another location or
        // level, just log a warning. The check is not synchronized, so concurrent first calls may
        // both configure.
        if (instance == null) {
            // If this throws, instance stays null and a later call tries again; if configure then
            // throws, instance is already set and no retry happens.
            instance = LoggerConfiguratorFactory.createLoggerConfigurator();
            instance.configure(logLocation, level, useParentHandlers);
        } else {
            logger.warn("Logging already configured");
        }
    }
}
