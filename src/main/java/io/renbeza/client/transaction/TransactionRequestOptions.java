package io.renbeza.client.transaction;

import io.renbeza.client.RequestOptions;
import io.renbeza.client.Tier;

import java.util.Locale;

/**
 * Options for {@link TransactionAction}.
 */
public interface TransactionRequestOptions extends RequestOptions {

    /**
     * Sets the locale preferred by the cardholder.
     *
     * @param locale The locale preferred by the cardholder.
     */
    Locale getCardHolderLocale();

    void setCardHolderLocale(Locale locale);

    /**
     * Takes the same Tier type that GetTransactions uses for its origin.
     */
    Tier getReceipt();

    void setReceipt(Tier tier);

}
