package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;
import java.util.Map;

/**
 * One state of the BLE connection machine. Characteristic writes are queued to the listener as
 * eventWriteInternal, so they run on its handler thread.
 */
public abstract class StateObject {

    public static final String STATE_DISCONNECTED = "Disconnected";
    public static final String STATE_CONNECTING = "Connecting";
    public static final String STATE_CONNECTED = "Connected";
    public static final String STATE_WRITE = "Write";
    public static final String STATE_DISCONNECTING = "Disconnecting";

    public enum Events {
        eventConnect,
        eventConnected,
        eventDiscoverServices,
        eventInitCharacteristics,
        eventSetChannels,
        eventReadData,
        eventWriteData,
        eventStartWrite,
        eventContinueWrite,
        eventCompletedWriteData,
        eventWriteInternal,
        eventDisconnect,
        eventDisconnected,
        eventDescriptorWritten
    }

    String name;
    protected StateObjectListener listener;
    protected HashMap<String, BluetoothGattCharacteristic> mChannels;

    StateObject(String name, StateObjectListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public abstract void processEvent(Events event, Object eventData);

    /**
     * Channel number of the characteristic, 0 when it is not one of the known channels.
     */
    int findChannel(BluetoothGattCharacteristic characteristic) {
        if (mChannels != null && characteristic != null) {
            for (Map.Entry<String, BluetoothGattCharacteristic> entry : mChannels.entrySet()) {
                if (entry.getValue() == characteristic
                        || entry.getValue().getUuid().equals(characteristic.getUuid())) {
                    return Integer.parseInt(entry.getKey());
                }
            }
        }
        return 0;
    }

    void setCharacteristicValue(String channel, byte value) {
        setCharacteristicValue(channel, new byte[]{value});
    }

    void setCharacteristicValue(String channel, byte[] data) {
        listener.processEvent(Events.eventWriteInternal, new BLEGattService.SendEvent(channel, data));
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String bytesToHex(byte[] bytes, int length) {
        char[] hexChars = new char[length * 2];
        for (int j = 0; j < length && j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
