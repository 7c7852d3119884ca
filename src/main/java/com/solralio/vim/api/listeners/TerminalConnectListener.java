package com.solralio.vim.api.listeners;

import com.solralio.vim.api.events.TerminalConnectEvent;

import java.util.EventListener;

/**
 * Terminal listener is triggered when a terminal is about to connect, to decide if this terminal can connect or not.
 */
public interface TerminalConnectListener extends EventListener {
    
    /**
     * This event is issued to the ECR, which decides through the event if the terminal can connect or not.
     *
     * @param terminalConnectionEvent - event that a terminal wants to connect
     */
    void onTerminalConnect(TerminalConnectEvent terminalConnectionEvent);
    
}
