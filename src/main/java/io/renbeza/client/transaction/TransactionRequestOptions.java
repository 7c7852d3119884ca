package io.renbeza.client.transaction;

import io.renbeza.client.LocalisedText;
import io.renbeza.client.RequestOptions;
import io.renbeza.client.Tier;
import io.renbeza.client.domain.Aid;
import io.renbeza.client.domain.BatchType;
import io.renbeza.client.domain.Country;

import java.util.Collection;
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
     * Sets the locale of the given country as the one preferred by the cardholder.
     *
     * @param country The country of the cardholder.
     */
    default void setCardHolderLocale(Country country) {
        setCardHolderLocale(country == null ? (Locale) null : country.locale());
    }

    /**
     * Takes the same Tier type that GetTransactions uses for its origin.
     */
    Tier getReceipt();

    void setReceipt(Tier tier);

    /**
     * The application ids that the card may be read with, or null for any.
     */
    Collection<Aid> getApplicationIds();

    void setApplicationIds(Collection<Aid> applicationIds);

    /**
     * Whether the cardholder selects the card application upfront, or null for the default.
     */
    Boolean getCardSelection();

    void setCardSelection(Boolean cardSelection);

    /**
     * The batch type of the transaction, or null for the default.
     */
    BatchType getBatchType();

    void setBatchType(BatchType batchType);

    /**
     * The localised text with the given id of {@link io.renbeza.client.LocalisedTextIds}, or null.
     */
    LocalisedText getText(int id);

    void setText(int id, LocalisedText text);

}
