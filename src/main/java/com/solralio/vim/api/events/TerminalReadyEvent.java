package com.solralio.vim.api.events;

import com.solralio.vim.api.Terminal;

public class TerminalReadyEvent {

    private final Terminal terminal;

    public TerminalReadyEvent(final Terminal terminal) {
        this.terminal = terminal;
    }

    public Terminal getTerminal() {
        return terminal;
    }

    @Override
    public String toString() {
        return "TerminalReadyEvent{" +
                "terminalInformation=" + terminal.getTerminalInformation() +
                '}';
    }
}
