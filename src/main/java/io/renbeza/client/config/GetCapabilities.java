/*
 * Config action whose result is a Capabilities object; it requires the CONFIG privilege.
 */
package io.renbeza.client.config;

import io.renbeza.client.Capabilities;
import io.renbeza.client.Privileges;
import io.renbeza.client.meta.Require;

@Require(privileges = Privileges.CONFIG)
public interface GetCapabilities extends ConfigAction<Capabilities> {
}
