package com.solralio.vim.api;

import com.solralio.vim.api.listeners.TerminalConnectListener;
import com.solralio.vim.api.listeners.VimListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;

/**
 * The interface of VIM.
 * <p>
 */
public interface Vim {
    /**
     * Initialise VIM.
     *
     */
    void initialise();

    /**
     * Uninitialise VIM.
     *
     */
    void unInitialise();

    /**
     * Sets up a terminal.
     *
     * @param terminalInformation of the terminal.
     */
    void createTerminal(TerminalInformation terminalInformation);

    /**
     * Adds a listener to receive events from all terminals.
     * <p>
     *
     * @param vimListener The listener that receives notifications.
     */
    void addVimListener(VimListener vimListener);

    /**
     * Removes a listener that receives notifications from all terminals.
     * <p>
     *
     * @param vimListener The listener to be removed.
     *                    <p>
     */
    void removeVimListener(VimListener vimListener);

    /**
     * Set up the listener to receive notification on the status of the
     * connection when a terminal tries to connect to VIM.
     * <p>
     *
     * @param connectListener The listener that receives connect event.
     *                        <p>
     */
    void setTerminalConnectListener(TerminalConnectListener connectListener);

    /**
     * Removes the connection listener.
     * <p>
     * Se also {@link #setTerminalConnectListener(TerminalConnectListener)}
     *
     */
    void removeTerminalConnectListener();
}
