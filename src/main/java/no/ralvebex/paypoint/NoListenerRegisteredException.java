package no.ralvebex.paypoint;

/**
 * Exception to be thrown when a listener is expected, but not present.
 */

public class NoListenerRegisteredException extends Exception {
}
