package io.renbeza.client

/**
 * Iterating this object yields the valid text ids, the same set that contains() checks against.
 */
object LocalisedTextIds : Iterable<Int> {

    /**
     * Identifier of the localised text confirming an amount change due to loyalty.
     */
    const val TEXT_CONFIRM_AMOUNT_CHANGE_LOYALTY = 100

    /**
     * Identifier of the localised text confirming an amount change due to surcharge.
     */
    const val TEXT_CONFIRM_AMOUNT_CHANGE_SURCHARGE = 110

    /**
     * Identifier of the localised text confirming an amount change due to tip.
     */
    const val TEXT_CONFIRM_AMOUNT_CHANGE_TIP = 120

    /**
     * Identifier of the localised text confirming storing a card.
     */
    const val TEXT_CONFIRM_STORE_CARD = 200

    /**
     * Contains all valid identifiers of supported localised texts.
     */
    override fun iterator(): Iterator<Int> = ids.iterator()

    /**
     * Returns `true` if the given localised text [id] is a valid identifier, or `false`.
     *
     * @return `true` if the given id is contained.
     */
    @JvmStatic
    operator fun contains(id: Int) = ids.contains(id)

    /**
     * All valid identifiers of supported localised texts.
     */
    @JvmStatic
    val ids: Set<Int> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        // Ids are found by reflection on declared fields whose name starts with "TEXT_". A new id
        // is picked up only if its constant uses that prefix, and every such field must hold an
        // Int or the cast fails.
        val ids = LocalisedTextIds::class.java.declaredFields
            .filter { it.name.startsWith("TEXT_") }.map { it.get(this) as Int }
        // PUBLICATION mode may run this initializer more than once under contention, but only the
        // first result is kept.
        ids.toSet()
    }

}
