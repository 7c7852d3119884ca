package se.galdavel.posapplib;

import java.util.Currency;

/**
 * The merchant the terminal is set up for.
 */
public class MerchantInfo {
    /**
     * Null until set; TerminalStatusSerialiser sets it only from a valid currency code.
     */
    private Currency currency;

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }
}
