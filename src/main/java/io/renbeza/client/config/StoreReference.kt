/*
 * Immutable typed pointer to a store: a Store, a numeric store id, an acquirer store id or a
 * partner id, tagged with its type and a nullable flag. Instances come only from the factory,
 * which checks the value's class against the type before building one.
 */
package io.renbeza.client.config

import io.renbeza.client.config.StoreReferenceType.ACQUIRER_STORE_ID
import io.renbeza.client.config.StoreReferenceType.PARTNER_ID
import io.renbeza.client.config.StoreReferenceType.STORE
import io.renbeza.client.config.StoreReferenceType.STORE_ID
import io.renbeza.client.domain.Store
import io.renbeza.client.ifNotAvailable

class StoreReference<out T> private constructor(val reference : T, val type : StoreReferenceType, val nullable : Boolean) {

    override fun equals(other: Any?) = when {
        this === other -> true
        other is StoreReference<*> -> reference == other.reference && type == other.type && nullable == other.nullable
        else -> false
    }

    /**
     * Hashing the reference alone is consistent with equals, because equal references give equal
     * hashes; a null reference hashes to 0.
     */
    override fun hashCode() = reference?.hashCode() ?: 0

    override fun toString() = toString(false)

    /**
     * Example: a nullable store id 42 prints as 42? without its type, and as the type's string
     * form, a colon and 42? with it.
     */
    fun toString(printType: Boolean) = (if (printType) "$type:$reference" else "$reference") + when {
        nullable -> "?"
        else -> ""
    }

    companion object Factory {

        /**
         * @see StoreReference
         * @param reference a store identifier compatible value
         * @param type reference compatible value
         */
        @JvmStatic
        fun <T> of(reference : Any?, type: StoreReferenceType) : StoreReference<T> = of(reference, type, true)

        /**
         * @see StoreReference
         * @param reference a store identifier compatible value
         * @param type reference compatible value
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun <T> of(reference: Any?, type: StoreReferenceType, nullable: Boolean): StoreReference<T> {

            // Each type requires one value class, and a mismatch, a null reference included,
            // throws IllegalArgumentException.
            if (type == STORE && reference !is Store) {
                throw IllegalArgumentException("!store: '$reference'")
            }

            if (type == STORE_ID && reference !is Long) {
                throw IllegalArgumentException("!store id: '$reference'")
            }

            if (type == ACQUIRER_STORE_ID && reference !is String) {
                throw IllegalArgumentException("!acquirer store id: '$reference'")
            }

            if (type == PARTNER_ID && reference !is String) {
                throw IllegalArgumentException("!partner store id: '$reference'")
            }

            return StoreReference<T>(
                when (type) {
                    STORE -> reference
                    STORE_ID -> reference
                    ACQUIRER_STORE_ID -> (reference as String).ifNotAvailable { null }
                    PARTNER_ID -> (reference as String).ifNotAvailable { null }
                } as T,
                type,
                when(type) {
                    // A STORE reference is always built non-nullable, whatever flag was passed, so
                    // the two-argument of also yields nullable false for it.
                    StoreReferenceType.STORE -> false
                    else -> nullable
                })
        }
    }
}
