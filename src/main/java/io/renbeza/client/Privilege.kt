package io.renbeza.client

/**
 * A privilege is identified by name; unknown marks one not recognised as a known value.
 */
interface Privilege {

    val name: String

    /**
     * True when name is not one of the known privileges; name is kept all the same.
     */
    val unknown: Boolean
}
