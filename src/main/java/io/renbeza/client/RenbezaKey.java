/*
 * Pairs a key's name with its RenbezaKeyType; GetRenbezaKey produces one.
 */
package io.renbeza.client;

public interface RenbezaKey {

    String getName();

    RenbezaKeyType getType();

}
