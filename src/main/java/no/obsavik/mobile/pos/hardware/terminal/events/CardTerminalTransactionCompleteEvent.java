package no.obsavik.mobile.pos.hardware.terminal.events;

/**
 * isSuccessful is always true for this type.
 */
public class CardTerminalTransactionCompleteEvent extends CardTerminalTransactionEvent {

    public CardTerminalTransactionCompleteEvent(String terminalUuid, Object source) {
        super(terminalUuid, source);
    }

    @Override
    public boolean isSuccessful() {
        return true;
    }
}
