/*
 * Config action with a Boolean result that requires CONFIG and extends MustRemainInBackground;
 * getForce returns false unless an implementation overrides it.
 */
package io.renbeza.client.config;

import io.renbeza.client.MustRemainInBackground;
import io.renbeza.client.Privileges;
import io.renbeza.client.meta.Require;

@Require(privileges = Privileges.CONFIG)
public interface LoginAtRenbeza extends ConfigAction<Boolean>, MustRemainInBackground<Boolean> {

    default boolean getForce() {
        return false;
    }

}
