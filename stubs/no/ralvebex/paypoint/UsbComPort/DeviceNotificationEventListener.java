// Stand-in for the PayPoint USB driver bridge's device notification listener.
package no.ralvebex.paypoint.UsbComPort;

import java.util.EventListener;

public interface DeviceNotificationEventListener extends EventListener {
	void deviceNotificationEventHandler(DeviceNotificationEvent e);
}
