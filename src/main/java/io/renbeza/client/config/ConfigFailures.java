/*
 * Class that cannot be instantiated from outside; its only member besides the constructor is the
 * shared INSTANCE.
 */
package io.renbeza.client.config;

/**
 * Configuration failure constants.
 */
public final class ConfigFailures {

    private ConfigFailures() {
    }

    public static final ConfigFailures INSTANCE = new ConfigFailures();

}
