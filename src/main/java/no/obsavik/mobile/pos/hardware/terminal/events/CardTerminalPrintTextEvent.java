package no.obsavik.mobile.pos.hardware.terminal.events;

public class CardTerminalPrintTextEvent extends CardTerminalEvent {

    private String printText;

    public CardTerminalPrintTextEvent(String terminalUuid, Object source) {
        super(terminalUuid, source);
    }

    public String getPrintText() {
        return printText;
    }

    public CardTerminalPrintTextEvent setPrintText(String printText) {
        this.printText = printText;
        return this;
    }

    /**
     * Narrows the return type, so a chain keeps the CardTerminalPrintTextEvent type.
     */
    @Override
    public CardTerminalPrintTextEvent setRequestUuid(String requestUuid) {
        super.setRequestUuid(requestUuid);
        return this;
    }
}
