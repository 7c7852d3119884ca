/*
 * Config action with a Store result, built as a ProcessingAction and requiring the CONFIG_ADMIN
 * privilege.
 */
package io.renbeza.client.config;

import io.renbeza.client.Action;
import io.renbeza.client.Privileges;
import io.renbeza.client.ProcessingAction;
import io.renbeza.client.Request;
import io.renbeza.client.domain.Store;
import io.renbeza.client.meta.Require;

import java.util.List;

@Require(privileges = Privileges.CONFIG_ADMIN)
public interface ConfigureRenbeza extends ConfigAction<Store>, ProcessingAction<Store> {

    /**
     * Given the available stores, the implementation supplies a Store through handler.invoke or
     * ends the request through handler.abort, which returns false if an abort was already
     * attempted.
     */
    void onStore(Request request, List<? extends Store> availableStores, Action.ChunkableCallback<Store> handler);

}
