package com.solralio.vim.internal.converters;

import com.solralio.vim.api.Terminal;
import com.solralio.vim.internal.protocol.VimRequestSender;

/**
 * A known terminal together with the protocol handler that talks to it.
 */
public class TerminalContext {

    private final Terminal terminal;
    private final VimRequestSender protocol;

    public TerminalContext(Terminal terminal, VimRequestSender protocol) {
        this.terminal = terminal;
        this.protocol = protocol;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    public VimRequestSender getProtocol() {
        return protocol;
    }
}
