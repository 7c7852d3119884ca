/*
 * Config action with a Store result that requires the CONFIG_ADMIN_REMOTE privilege and extends
 * MustRemainInBackground; it declares no methods.
 */
package io.renbeza.client.config;

import io.renbeza.client.MustRemainInBackground;
import io.renbeza.client.Privileges;
import io.renbeza.client.domain.Store;
import io.renbeza.client.meta.Require;

@Require(privileges = Privileges.CONFIG_ADMIN_REMOTE)
public interface ConfigureAtRenbeza extends ConfigAction<Store>, MustRemainInBackground<Store> {
}
