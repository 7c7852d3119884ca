/*
 * Marker type for transaction states, implemented by the TransactionStates enum.
 */
package io.renbeza.client.domain;

public interface TransactionState {
}
