package no.obsavik.mobile.pos.hardware.terminal;

import no.obsavik.mobile.pos.hardware.terminal.exception.CardTerminalException;

/**
 * A configured card terminal. Each provider's class drives its own library and reports back with
 * the sticky terminal events (display text, print text, transaction complete or failed). The
 * operations return 1 when the request was handed to the terminal and 0 when it could not be.
 */
public abstract class CardTerminal {

    private final CardTerminalConfig config;
    /** The provider's type code, as stored with payments made on the terminal. */
    protected int terminalType;
    /** The request in progress, for the providers that answer it later. */
    protected TerminalRequest currentTerminalRequest;

    /**
     * The config is fixed at creation; terminalType stays 0 until a subclass sets it.
     */
    protected CardTerminal(CardTerminalConfig config) {
        this.config = config;
    }

    public CardTerminalConfig getConfig() {
        return config;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public abstract boolean isOpen() throws CardTerminalException;

    public abstract int open() throws CardTerminalException;

    /**
     * By default there is nothing to release, so close reports success.
     */
    public int close() throws CardTerminalException {
        return 1;
    }

    public abstract boolean isInBankMode();

    public abstract boolean isConnected();

    public abstract int purchase(String orderUuid, TerminalRequest request) throws CardTerminalException;

    public abstract int refund(String orderUuid, TerminalRequest request) throws CardTerminalException;

    /**
     * Reversal and deposit throw unless a provider overrides them, so callers must handle
     * CardTerminalException for providers without them.
     */
    public int reversal(TerminalRequest request) throws CardTerminalException {
        throw new CardTerminalException("Reversal is not supported by " + config.getProvider());
    }

    public int deposit(String orderUuid, TerminalRequest request, CardData cardData) throws CardTerminalException {
        throw new CardTerminalException("Deposit is not supported by " + config.getProvider());
    }

    public abstract int reconciliation(String operId) throws CardTerminalException;

    public abstract int cancel(String operId) throws CardTerminalException;

    public abstract int printLastCardPaymentTransaction(String operId) throws CardTerminalException;

    public abstract int xreport(String operId) throws CardTerminalException;

    public abstract int zreport(String operId) throws CardTerminalException;

    public abstract void testConnectionAndReconnectIfLost(String operId) throws CardTerminalException;

    @Override
    public String toString() {
        // Shows the configured name rather than the provider.
        return config.getName();
    }
}
