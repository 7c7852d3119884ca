package no.ralvebex.paypoint;

/**
 * Exception to be thrown when invalid encrypted data is received.
 */

public class IllegalEncryptedDataException extends Exception {
	/**
	 * Carries the caller's text as the exception message unchanged.
	 */
	public IllegalEncryptedDataException(String mess) {
		super(mess);
	}
}
