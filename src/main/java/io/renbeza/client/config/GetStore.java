/*
 * Config action whose result is a single Store; it requires the CONFIG privilege.
 */
package io.renbeza.client.config;

import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Store;
import io.renbeza.client.meta.Require;

@Require(privileges = Privileges.CONFIG)
public interface GetStore extends ConfigAction<Store> {
}
