package io.renbeza.client;

/**
 * Key type that redeclares toString, so its text form is part of the contract.
 */
public interface RenbezaKeyType {

    String toString();

}
