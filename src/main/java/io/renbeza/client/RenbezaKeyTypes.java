package io.renbeza.client;

/**
 * Default values of {@link RenbezaKeyType}.
 */
public enum RenbezaKeyTypes implements RenbezaKeyType {

    /**
     * Only PASSWORD is defined as a default type.
     */
    PASSWORD;

}
