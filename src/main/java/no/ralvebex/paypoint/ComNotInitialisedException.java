package no.ralvebex.paypoint;

/**
 * Indicates that the client wants to perform some COM related function and the COM port is not initialized
 */
@SuppressWarnings("serial")
public class ComNotInitialisedException extends Exception {
	/**
	 * Set only by the two-argument constructor. The one-argument constructor leaves it null and
	 * relies on the superclass message.
	 */
	private String message = null;
	
	/**
	 * Creates an exception with the given message
	 * @param message Message
	 */
	public ComNotInitialisedException(String message) {
		super(message);
	}

	/**
	 * Creates an exception with the given cause and message
	 * @param cause Cause
	 * @param message Message
	 */
	public ComNotInitialisedException (Throwable cause, String message) {
		// With super(cause), getMessage() derives from the cause; getLocalizedMessage() below
		// returns the explicit message.
		super(cause);
		// A null message throws NullPointerException here.
		this.message = new String(message);
	}
	
	@Override
	public String getLocalizedMessage() {
		if (message != null)
			return message;
		else
			return super.getLocalizedMessage();
	}
}
