/*
 * Lists three compatibility levels in declaration order, from NONE through PARTIAL to FULL.
 */
package io.renbeza.client;

public enum ClientCompatibility {
    NONE, PARTIAL, FULL
}
