/*
 * Config action with a RenbezaKey result that requires CONFIG; each action names a RenbezaKeyType
 * through getType.
 */
package io.renbeza.client.config;

import io.renbeza.client.Privileges;
import io.renbeza.client.RenbezaKey;
import io.renbeza.client.RenbezaKeyType;
import io.renbeza.client.meta.Require;

@Require(privileges = Privileges.CONFIG)
public interface GetRenbezaKey extends ConfigAction<RenbezaKey> {

    RenbezaKeyType getType();

}
