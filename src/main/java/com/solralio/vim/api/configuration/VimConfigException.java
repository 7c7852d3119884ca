package com.solralio.vim.api.configuration;

/**
 * Abstraction for any exception related to the system
 * configuration.
 */
public class VimConfigException extends Exception {

    /**
     * Checked exception: callers of Builder() and build() must handle or declare it.
     */
    public VimConfigException(String message) {
        super(message);
    }

    public VimConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
