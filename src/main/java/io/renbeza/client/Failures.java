/*
 * Class that cannot be instantiated from outside; its single shared object is INSTANCE, and it has
 * no other members.
 */
package io.renbeza.client;

public final class Failures {

    private Failures() {
    }

    public static final Failures INSTANCE = new Failures();

}
