package no.ralvebex.paypoint;

/**
 * Exception to be thrown when invalid format on input string is encountered.
 */

public class IllegalInputFormatException extends Exception {
	/**
	 * Carries the caller's text as the exception message unchanged.
	 */
	public IllegalInputFormatException(String mess) {
		super(mess);
	}
}
