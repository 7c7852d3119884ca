package io.renbeza.client.transaction

/**
 * Whether the card of a transaction is stored: [NO], [YES] (the transaction goes on if it cannot
 * be stored), or [YES_OR_CANCEL] (the transaction is cancelled if it cannot be stored).
 */
enum class StoreCard {
    /**
     * NO differs from a null storeCard, which is the default and is left out of descriptions.
     */
    NO,
    YES,
    YES_OR_CANCEL,
}
