// Stand-in for the PayPoint USB driver bridge's device notification (1 = attached, 2 = removed).
package no.ralvebex.paypoint.UsbComPort;

import java.util.EventObject;

public class DeviceNotificationEvent extends EventObject {
	private final int eventType;

	public DeviceNotificationEvent(Object source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}
