package no.obsavik.mobile.pos.hardware.terminal.exception;

/**
 * A checked exception, so every terminal operation's caller must handle it.
 */
public class CardTerminalException extends Exception {

    public CardTerminalException(String message) {
        super(message);
    }

    public CardTerminalException(String message, Throwable cause) {
        super(message, cause);
    }

    public CardTerminalException(Throwable cause) {
        super(cause);
    }
}
