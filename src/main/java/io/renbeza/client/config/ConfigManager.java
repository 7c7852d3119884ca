package io.renbeza.client.config;

import io.renbeza.client.Manager;

/**
 * Manager that accepts only configuration actions.
 */
public interface ConfigManager extends Manager<ConfigAction<?>> {
}
