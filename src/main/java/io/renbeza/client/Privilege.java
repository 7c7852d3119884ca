/*
 * Names a privilege and flags whether it is unknown; Capabilities.contains tests for these.
 */
package io.renbeza.client;

public interface Privilege {

    String getName();

    boolean getUnknown();

}
