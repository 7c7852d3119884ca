package io.renbeza.client.domain

/**
 * TransactionTypes supplies the enum values for this type.
 */
interface TransactionType {

    /** The name of the type. */
    val name: String
}
