package com.solralio.vim.api;

import com.solralio.vim.api.listeners.VimApiListener;
import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.VimApiImpl;
import com.solralio.vim.internal.protocol.VimRequestSender;

import java.util.Objects;

import org.slf4j.MDC;

/*
 * A terminal known to VIM, giving access to its information and its VIM API.
 */
public class Terminal {
    private final TerminalInformation terminalInformation;
    private final VimRequestSender protocolHandler;
    private VimApiListener apiListener;
    private VimApi vimApi;

    /**
     * Constructs a terminal.
     * <p>
     *
     * @param terminalInformation Terminal information.
     * @param protocolHandler     Handler used to send requests to the terminal.
     */
    public Terminal(TerminalInformation terminalInformation, VimRequestSender protocolHandler) {
        this.terminalInformation = terminalInformation;
        this.protocolHandler = protocolHandler;
        // This tags the current thread's log context with the terminal serial number.
        MDC.put("VIM_ROUTING_KEY", terminalInformation.getSerialNumber());
    }

    /**
     * @return terminal information containing configuration parameters
     */
    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }

    /**
     * Returns VIM API for the terminal
     * <p>
     * Creates it using vimApiListener if necessary
     *
     * @param vimApiListener The listener for VIM API
     * @return VIM API for the terminal
     */
    public VimApi getVimApi(VimApiListener vimApiListener) {
        // The API is built once; later calls return it and ignore their listener argument.
        if (vimApi != null) {
            return vimApi;
        }
        // The listener is checked for null before the protocol handler gets it, so a null leaves
        // no half-set state.
        apiListener = Objects.requireNonNull(vimApiListener);
        protocolHandler.setApiListener(vimApiListener);
        vimApi = new VimApiImpl(protocolHandler, terminalInformation);
        return vimApi;
    }

    public VimApiListener getApiListener() {
        return apiListener;
    }
}
