package io.renbeza.client;

import io.renbeza.client.domain.Store;

/**
 * Capabilities are checked by privilege membership and also expose the store they belong to.
 */
public interface Capabilities extends Output {

    /**
     * Returns true if the given {@link Privilege} is contained in these capabilities.
     *
     * @param privilege A privilege.
     * @return A boolean indicating if the given privilege is contained.
     */
    boolean contains(Privilege privilege);

    Store getStore();

}
