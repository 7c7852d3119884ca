/*
 * Config action whose result is a list of strings; it requires the CONFIG privilege.
 */
package io.renbeza.client.config;

import io.renbeza.client.Privileges;
import io.renbeza.client.meta.Require;

import java.util.List;

@Require(privileges = Privileges.CONFIG)
public interface GetRuntime extends ConfigAction<List<? extends String>> {
}
