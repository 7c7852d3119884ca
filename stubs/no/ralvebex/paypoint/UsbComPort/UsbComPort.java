// Stand-in for the PayPoint terminal's USB-to-serial driver bridge, which is not available here.
// The COM port number of the attached terminal is read from the system property
// no.ralvebex.paypoint.usbComPort (0 = no terminal attached); a driver reload tells the listeners
// that the device was removed and attached again.
package no.ralvebex.paypoint.UsbComPort;

import java.util.ArrayList;
import java.util.List;

public class UsbComPort {
	private static final UsbComPort INSTANCE = new UsbComPort();

	private final List<DeviceNotificationEventListener> listeners = new ArrayList<DeviceNotificationEventListener>();

	public static UsbComPort getUsbComPortInstance() {
		return INSTANCE;
	}

	public synchronized void addDeviceNotificationListener(DeviceNotificationEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeDeviceNotificationListener(DeviceNotificationEventListener listener) {
		listeners.remove(listener);
	}

	public int getUsbComPort() {
		return Integer.getInteger("no.ralvebex.paypoint.usbComPort", 0);
	}

	public int reloadUSBDriver() {
		List<DeviceNotificationEventListener> current;
		synchronized (this) {
			current = new ArrayList<DeviceNotificationEventListener>(listeners);
		}
		for (DeviceNotificationEventListener listener : current) {
			listener.deviceNotificationEventHandler(new DeviceNotificationEvent(this, 2));
		}
		for (DeviceNotificationEventListener listener : current) {
			listener.deviceNotificationEventHandler(new DeviceNotificationEvent(this, 1));
		}
		return 0;
	}
}
