package io.renbeza.client.transaction;

import io.renbeza.client.Action;

/**
 * This is the common type that TransactionManager.requestFor accepts. T is the action's result
 * type.
 */
public interface TransactionAction<T> extends Action<T> {
}
