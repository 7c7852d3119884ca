/*
 * Immutable value pairing a terminal's identification EventType with its terminal id and
 * TerminalInformation. All three fields are final, set once by the constructor and afterwards only
 * read through the getters.
 */
package com.solralio.vim.internal.mapping;

import com.solralio.vim.api.terminal_information.TerminalInformation;
import com.solralio.vim.internal.terminal_identification.EventType;

/**
 * Holds the terminal identification, the terminal id and the terminal information.
 */
public class TerminalDetails {

    private final EventType terminalIdentification;
    private final String terminalId;
    private final TerminalInformation terminalInformation;

    /**
     * Stores the arguments as given, with no null checks, so any of the three may be null.
     */
    public TerminalDetails(
            EventType terminalIdentification,
            String terminalId,
            TerminalInformation terminalInformation
    ) {
        this.terminalIdentification = terminalIdentification;
        this.terminalId = terminalId;
        this.terminalInformation = terminalInformation;
    }

    public EventType getTerminalIdentification() {
        return terminalIdentification;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public TerminalInformation getTerminalInformation() {
        return terminalInformation;
    }
}
