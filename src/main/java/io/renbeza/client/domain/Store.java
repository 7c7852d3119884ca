package io.renbeza.client.domain;

import io.renbeza.client.Output;

import java.util.Collections;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * A store of a merchant, iterable over its associated acquirer stores.
 */
public interface Store extends Output, Comparable<Store>, Iterable<Store> {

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

    /**
     * @return The acquirer store id of this store, or null if it has none.
     */
    String getAcquirerStoreId();

    /**
     * @return The Renbeza id of this store.
     */
    long getId();

    String getAddress();

    String getZip();

    String getCity();

    String getPhone();

    String getBusinessRegistrationNumber();

    /**
     * @return The time zone of the store, or null if unknown.
     */
    TimeZone getTimeZone();

    /**
     * @return The partner id of this store, or null if it has none.
     */
    default String getPartnerId() {
        return null;
    }

    /**
     * The associated acquirer stores: this store itself if it has an acquirer store id, else none.
     */
    @Override
    default Iterator<Store> iterator() {
        return getAcquirerStoreId() == null ? Collections.<Store>emptyIterator() : Collections.<Store>singletonList(this).iterator();
    }

}
