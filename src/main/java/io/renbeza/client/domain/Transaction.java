package io.renbeza.client.domain;

import io.renbeza.client.Output;

/**
 * A transaction documents a monetary movement performed with a specific set of parameters.
 */
public interface Transaction extends Output, Comparable<Transaction> {

    /**
     * Typed as Object, so callers must check the runtime type before using the value.
     */
    Object getAcquirerStoreId();

    /**
     * The monetary amount of the transaction.
     *
     * @return The amount.
     * @see Amount
     */
    Amount getAmount();

    /**
     * The date of the transaction.
     *
     * @return The transaction date.
     */
    long getDate();

    /**
     * The transaction aid.
     *
     * @return The transaction aid.
     * @see Aid
     */
    Aid getAid();

    /**
     * The request identifier under which it was performed.
     *
     * @return The request identifier.
     */
    String getRequestId();

    /**
     * The partial account number.
     *
     * @return The partial account number.
     */
    String getPartialPan();

    /**
     * The receipt associated with the transaction.
     *
     * @return The receipt.
     * @see Receipt
     */
    Receipt getReceipt();

    /**
     * Redeclared only to document it. Object's own toString still satisfies this method.
     */
    @Override
    String toString();

}
