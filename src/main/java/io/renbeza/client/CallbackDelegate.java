/*
 * Declares a public class with no fields or methods of its own.
 */
package io.renbeza.client;

public class CallbackDelegate {
}
