package no.ralvebex.paypoint;

/**
 * Indicates that the terminal connection is already established. Thrown on attempts to open a connection when the 
 * connection already is established. 
 */
@SuppressWarnings("serial")
public class ComAlreadyInitialisedException extends Exception {
}
