package no.obsavik.mobile.pos.hardware.terminal.events;

/**
 * An event from one card terminal: the terminal's uuid and the object it came from (a response,
 * a request uuid or the provider's own event).
 */
public abstract class CardTerminalEvent {

    private final String terminalUuid;
    private final Object source;
    /**
     * Optional, and null unless a poster sets it.
     */
    private String requestUuid;

    protected CardTerminalEvent(String terminalUuid, Object source) {
        this.terminalUuid = terminalUuid;
        this.source = source;
    }

    public String getTerminalUuid() {
        return terminalUuid;
    }

    public Object getSource() {
        return source;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public CardTerminalEvent setRequestUuid(String requestUuid) {
        this.requestUuid = requestUuid;
        return this;
    }
}
