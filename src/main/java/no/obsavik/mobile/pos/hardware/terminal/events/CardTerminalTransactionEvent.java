package no.obsavik.mobile.pos.hardware.terminal.events;

import no.obsavik.mobile.pos.hardware.terminal.TerminalResponse;

/**
 * The end of a terminal transaction; the terminal's response is set where the provider's result
 * was turned into one.
 */
public abstract class CardTerminalTransactionEvent extends CardTerminalEvent {

    private TerminalResponse terminalResponse;

    protected CardTerminalTransactionEvent(String terminalUuid, Object source) {
        super(terminalUuid, source);
        // Only a TerminalResponse source fills the response; any other source leaves it null until
        // setTerminalResponse is called.
        if (source instanceof TerminalResponse) {
            terminalResponse = (TerminalResponse) source;
        }
    }

    public TerminalResponse getTerminalResponse() {
        return terminalResponse;
    }

    public CardTerminalTransactionEvent setTerminalResponse(TerminalResponse terminalResponse) {
        this.terminalResponse = terminalResponse;
        return this;
    }

    public abstract boolean isSuccessful();
}
