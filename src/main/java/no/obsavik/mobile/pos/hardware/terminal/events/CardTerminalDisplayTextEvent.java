package no.obsavik.mobile.pos.hardware.terminal.events;

/**
 * Text to show on the POS while the terminal works; the setter returns this for chaining.
 */
public class CardTerminalDisplayTextEvent extends CardTerminalEvent {

    private String displayText;

    public CardTerminalDisplayTextEvent(String terminalUuid, Object source) {
        super(terminalUuid, source);
    }

    public String getDisplayText() {
        return displayText;
    }

    public CardTerminalDisplayTextEvent setDisplayText(String displayText) {
        this.displayText = displayText;
        return this;
    }
}
