package io.renbeza.client.transaction;

import io.renbeza.client.Manager;
import io.renbeza.client.Request;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Manager of {@link TransactionAction} instances.
 */
@SuppressWarnings("unused")
public interface TransactionManager extends Manager<TransactionAction<?>> {

    /**
     * Requests the given transaction action.
     *
     * @param action The action to request.
     * @param worldId The optional id.
     * @param callback The code to invoke with the {@link Request}.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    boolean requestFor(TransactionAction<?> action, Long worldId, Function1<? super Request, Unit> callback);

}
