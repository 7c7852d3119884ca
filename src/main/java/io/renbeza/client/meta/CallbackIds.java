/*
 * Has exactly one shared instance; the private constructor prevents any other.
 */
package io.renbeza.client.meta;

public final class CallbackIds {
    public static final CallbackIds INSTANCE = new CallbackIds();
    private CallbackIds() {
    }
}
