package io.renbeza.client.domain;

/**
 * TransactionTypes supplies the enum values for this type.
 */
public interface TransactionType {

    /**
     * The name of the type.
     *
     * @return The name.
     */
    String getName();
}
