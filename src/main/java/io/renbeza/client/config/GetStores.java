/*
 * Config action whose result is a list of Stores; it requires CONFIG_ADMIN rather than CONFIG.
 */
package io.renbeza.client.config;

import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Store;
import io.renbeza.client.meta.Require;

import java.util.List;

@Require(privileges = Privileges.CONFIG_ADMIN)
public interface GetStores extends ConfigAction<List<? extends Store>> {
}
