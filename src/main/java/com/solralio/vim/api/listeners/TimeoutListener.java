package com.solralio.vim.api.listeners;

import com.solralio.vim.api.common.TimeoutReason;

/**
 * Indicate that a command has been timed-out.
 */
public interface TimeoutListener {
    /**
     * Called for any listener that extends this interface; the reason says what timed out.
     */
    void onTimeout(TimeoutReason reason);
}
