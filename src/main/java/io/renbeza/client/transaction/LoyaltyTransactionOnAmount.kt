package io.renbeza.client.transaction

import io.renbeza.client.Action
import io.renbeza.client.Request
import io.renbeza.client.domain.Amount
import io.renbeza.client.domain.LoyaltyToken

/**
 * Supplies the amount of a loyalty transaction once the [LoyaltyToken] of the card is known.
 */
fun interface LoyaltyTransactionOnAmount {
    /**
     * The answer goes through callback rather than a return value, so the amount may be supplied
     * later.
     */
    fun onAmount(request: Request, loyaltyToken: LoyaltyToken, callback: Action.Callback<Amount>)
}
