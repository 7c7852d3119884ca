package io.renbeza.client.domain;

import io.renbeza.client.Output;

/**
 * A store of a merchant.
 */
public interface Store extends Output, Comparable<Store> {

    /**
     * The name of the store.
     *
     * @return The store name.
     */
    String getName();

    /**
     * @return The country in which the store is located.
     * @see Country
     */
    Country getCountry();

}
