package com.solralio.vim.internal.logging;

import com.solralio.vim.api.configuration.VimConfigException;
import com.solralio.vim.api.configuration.VimLogLevel;

/**
 * Responsible for configuring logging implementation.
 */
public interface LoggerConfigurator {

    /**
     * This method initializes logging implementation.
     * @param logLocation Location where logs should be saved.
     * @param level Level of logging
     * @param useParentHandlers Filag that determines if parent appenders should be used or not.
     * @throws VimConfigException Configuration error.
     */
    void configure(String logLocation, VimLogLevel level, boolean useParentHandlers)
            throws VimConfigException;
}
