package com.solralio.vim.api;

/**
 * Utility class for obtaining information about this VIM implementation.
 * <p/>
 */
public class VimInfo {

    private VimInfo() {
        throw new IllegalStateException("Utility class");
    }

    public static String getVimType() {
        // Logged at startup together with the version.
        return "vim-android";
    }

    /**
     * Returns the version of this VIM (eg. "1.1").
     * <p/>
     * This is a descriptive number.
     *
     * @return Currently 1.1.4
     */
    public static String getVimVersion() {
        // Fixed string, logged by VimFactory when each instance is created.
        return ("1.1.4");
    }
}
