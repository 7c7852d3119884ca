package com.solralio.vim.api.configuration;

/**
 * The log level.
 */
public enum VimLogLevel {

    /**
     * Intended to log errors.
     */
    ERROR,

    /**
     * Intended to log warnings.
     */
    WARN,

    /**
     * Intended to log informational messages.
     */
    INFO,

    /**
     * Intended to log debug messages.
     */
    DEBUG,

    /**
     * Intended to log trace messages.
     */
    TRACE,

    /**
     * Intended to log all levels listed above.
     */
    ALL
}
