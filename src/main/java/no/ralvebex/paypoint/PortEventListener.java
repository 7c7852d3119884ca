package no.ralvebex.paypoint;

import java.util.EventListener;

/**
 * A PortEvent listener that can identify when a connector is
 * added, removed, has data available or has emptied its output buffer.
 */

interface PortEventListener extends EventListener {
	/**
	 * Notification event when the state of the attached port changes.
	 *
	 * @param pe the PortEvent containing the event type
	 * @see no.ralvebex.paypoint.PortEvent
	 */
	public abstract void onPortEvent(PortEvent pe);
}
