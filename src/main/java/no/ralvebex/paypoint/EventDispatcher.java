package no.ralvebex.paypoint;

/**
 * Delivers a {@link PayPointEvent} to a {@link PayPointListener} on its own thread.
 */
final class EventDispatcher implements Runnable {
	
	private PayPointEvent event;
	private PayPointListener listener;
	private Thread thread;
	
	/**
	 * Stores <code>event</code> and <code>listener</code> and starts a thread that delivers the event.
	 * @param event the event to deliver
	 * @param listener the listener to deliver the event to
	 */
	public EventDispatcher(final PayPointEvent event, final PayPointListener listener) {
		this.event = event;
		this.listener = listener;
		
		// The listener runs on a new thread, so the caller never waits for it and several events
		// may be delivered at once, in any order.
		this.thread = new Thread(this, "PayPointEvent");
		
		thread.start();
	}
	
	@Override
	public final void run() {
		// An exception thrown by the listener ends only this delivery thread.
		listener.getPayPointEvent(event);
	}
}
