package no.obsavik.mobile.pos.hardware.terminal.events;

/**
 * isSuccessful is always false for this type.
 */
public class CardTerminalTransactionFailedEvent extends CardTerminalTransactionEvent {

    public CardTerminalTransactionFailedEvent(String terminalUuid, Object source) {
        super(terminalUuid, source);
    }

    @Override
    public boolean isSuccessful() {
        return false;
    }
}
