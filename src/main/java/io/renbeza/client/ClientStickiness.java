/*
 * Lists five stickiness levels in declaration order, from NONE up to MAXIMUM.
 */
package io.renbeza.client;

public enum ClientStickiness {

    NONE, LOW, MEDIUM, HIGH, MAXIMUM;

}
