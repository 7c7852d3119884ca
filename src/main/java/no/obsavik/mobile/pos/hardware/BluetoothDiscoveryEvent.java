package no.obsavik.mobile.pos.hardware;

import android.bluetooth.BluetoothDevice;

/**
 * One step of a Bluetooth discovery: the adapter's action (started, found, finished) and the
 * device found.
 */
public class BluetoothDiscoveryEvent {

    /**
     * One of the adapter's or device's action strings; the device is null except on found events.
     */
    private final String eventType;
    private final BluetoothDevice device;

    public BluetoothDiscoveryEvent(String eventType, BluetoothDevice device) {
        this.eventType = eventType;
        this.device = device;
    }

    public String getEventType() {
        return eventType;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
