package io.renbeza.client.transaction;

import io.renbeza.client.Action;
import io.renbeza.client.Request;
import io.renbeza.client.domain.CardData;
import io.renbeza.client.domain.TransactionType;

/**
 * This is the common type that TransactionManager.requestFor accepts. T is the action's result
 * type.
 */
public interface TransactionAction<T> extends Action<T> {

    /**
     * Invoked when the Renbeza app has read the card of a transaction of the given type.
     *
     * @param request The processing request.
     * @param type The type of the transaction.
     * @param data The data of the card read.
     */
    default void onCardData(Request request, TransactionType type, CardData data) {
    }
}
