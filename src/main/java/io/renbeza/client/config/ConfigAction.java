/*
 * The kind of Action that ConfigManager accepts; it adds nothing to Action.
 */
package io.renbeza.client.config;

import io.renbeza.client.Action;

public interface ConfigAction<R> extends Action<R> {
}
