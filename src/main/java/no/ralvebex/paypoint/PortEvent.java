package no.ralvebex.paypoint;

import java.util.EventObject;

/**
 * The port event object
 */
final class PortEvent extends EventObject {
	/**
	 * Holds one of the plain numbers 1 to 4 listed on getType; no constants exist for them.
	 */
	private int type;
	
	/**
	 * The PortEvent constructor
	 * @param source the event source object
	 * @param type the event type
	 */
	public PortEvent(Object source, int type) {
		super(source);
		this.type = type;
	}
	
	/**
	 * Gets the event type
	 * @return the event type: 1 device attached, 2 device removed,
	 * 3 data available or 4 output buffer empty
	 */
	public final int getType() {
		return this.type;
	}
}
