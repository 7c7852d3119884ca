package no.ralvebex.paypoint;

/**
 * Event listener for PayPoint events.
 * 
 */
public interface PayPointListener {
	/**
	 * The action taken within this method is unspecified. 
	 * 
	 * @param posEvent event emitted by the PayPoint instance
	 */
	void getPayPointEvent(PayPointEvent posEvent);
}
