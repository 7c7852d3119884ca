/*
 * Config action with a Boolean result; it requires the CONFIG privilege.
 */
package io.renbeza.client.config;

import io.renbeza.client.Privileges;
import io.renbeza.client.meta.Require;

@Require(privileges = Privileges.CONFIG)
public interface LaunchRenbeza extends ConfigAction<Boolean> {
}
