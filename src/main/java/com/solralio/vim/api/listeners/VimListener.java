package com.solralio.vim.api.listeners;

import com.solralio.vim.api.events.TerminalReadyEvent;
import com.solralio.vim.api.events.VimErrorEvent;

import java.util.EventListener;

/**
 * VIM listener.
 */
public interface VimListener extends EventListener {
    
    /**
     * Event to mark when a terminal is ready.
     *
     * @param terminalReadyEvent - specifies which terminal is ready
     */
    void onTerminalReady(TerminalReadyEvent terminalReadyEvent);
    
    /**
     * This method is invoked when VIM reports an error.
     *
     * @param vimErrorEvent the error event
     */
    void onVimError(final VimErrorEvent vimErrorEvent);
}
