/*
 * Config action with a Boolean result, built as a ProcessingAction and requiring CONFIG. Unlike
 * LoginAtRenbeza, getForce has no default, and credentials are asked for through onCredentials.
 */
package io.renbeza.client.config;

import io.renbeza.client.Action;
import io.renbeza.client.Privileges;
import io.renbeza.client.ProcessingAction;
import io.renbeza.client.Request;
import io.renbeza.client.RenbezaKey;
import io.renbeza.client.domain.RenbezaCredentials;
import io.renbeza.client.meta.Require;

@Require(privileges = Privileges.CONFIG)
public interface LoginRenbeza extends ConfigAction<Boolean>, ProcessingAction<Boolean> {

    /**
     * INVALID_CREDENTIALS and RENBEZA_LOCKED follow earlier attempts; ENTER_CREDENTIALS starts
     * input.
     */
    enum State {
        ENTER_CREDENTIALS, INVALID_CREDENTIALS, RENBEZA_LOCKED
    }

    boolean getForce();

    /**
     * Each call passes the current State and the key. The implementation answers with
     * RenbezaCredentials through handler.invoke or gives up through handler.abort, which returns
     * false if an abort was already attempted.
     */
    void onCredentials(Request request, State state, RenbezaKey key, Action.Callback<RenbezaCredentials> handler);

}
