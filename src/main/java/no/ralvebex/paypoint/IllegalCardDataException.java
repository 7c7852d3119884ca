package no.ralvebex.paypoint;

/**
 * Exception to be thrown when invalid card data input string is encountered.
 */

public class IllegalCardDataException extends Exception {
	/**
	 * Carries the caller's text as the exception message unchanged.
	 */
	public IllegalCardDataException(String mess) {
		super(mess);
	}
}
