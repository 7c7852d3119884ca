package io.renbeza.client.transaction;

import io.renbeza.client.Action;
import io.renbeza.client.MustRemainInBackground;
import io.renbeza.client.Privileges;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Amount;
import io.renbeza.client.domain.LoyaltyId;
import io.renbeza.client.domain.Scheme;
import io.renbeza.client.domain.Transaction;
import io.renbeza.client.meta.Require;

/**
 * A loyalty transaction, in which the amount for a loyalty id is provided via {@link #onAmount}.
 *
 * @see LoyaltyId
 */
@SuppressWarnings("unused")
@Require(privileges = Privileges.PURCHASE)
public interface LoyaltyTransaction extends TransactionAction<Transaction>, MustRemainInBackground<Transaction> {

    /**
     * The amount of the transaction.
     *
     * @return The amount.
     * @see Amount
     */
    Amount getAmount();

    /**
     * The scheme of the transaction.
     *
     * @return The scheme.
     * @see Scheme
     */
    Scheme getScheme();

    /**
     * The pos reference number.
     *
     * @return The pos reference number.
     */
    String getPosReferenceNumber();

    /**
     * Invoked with the request in which the loyalty action is being processed and the loyalty id for which the
     * amount is requested.
     *
     * @param request The processing request.
     * @param loyaltyId The loyalty id.
     * @param callback The callback allowing the provision of the amount.
     * @see Amount
     */
    void onAmount(Request request, LoyaltyId loyaltyId, Action.Callback<Amount> callback);

}
