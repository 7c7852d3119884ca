package io.renbeza.client.domain;

/**
 * Has no members. TransactionTypes supplies the enum values for this type.
 */
public interface TransactionType {
}
