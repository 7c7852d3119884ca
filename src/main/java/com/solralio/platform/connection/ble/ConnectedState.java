/*
 * Handles events while the BLE link is up. Incoming data on channel 2 has its sequence byte
 * stripped and acknowledged. Outgoing data gets the last confirmed write sequence as a prefix and
 * is handed to the write state. Connection changes are passed on to the listener.
 */
package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.solralio.platform.LogLevel;
import com.solralio.platform.logger.Logger;

import java.util.HashMap;

public class ConnectedState extends StateObject {

    /**
     * Sequence byte placed before the next outgoing payload; updated from each completed write and
     * reset to 0 on eventDisconnect.
     */
    byte writeSequence = 0;

    ConnectedState(StateObjectListener listener) {
        super(STATE_CONNECTED, listener);
    }

    @Override
    public synchronized void processEvent(Events event, Object object) {

        switch (event) {
            case eventReadData: {

                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) object;

                // Only channel 2 carries incoming data. The first byte is a sequence number echoed
                // back on channel "3" and the rest goes to the listener, so {0x05, 0xA1, 0xB2}
                // confirms 5 and delivers {0xA1, 0xB2}. An empty value makes the array size -1,
                // which throws NegativeArraySizeException.
                if (findChannel(characteristic) == 2) {

                    byte[] buffer = characteristic.getValue();
                    byte[] data = new byte[buffer.length - 1];

                    System.arraycopy(buffer, 1, data, 0, buffer.length - 1);
                    byte number = buffer[0];

                    setCharacteristicValue("3", number);

                    Logger.log(LogLevel.LOG_DEBUG, "ConnectedState Confirm read sequence number: " + number);

                    listener.readUnlock(data);

                }

                break;
            }

            case eventDisconnected: {
                Logger.log(LogLevel.LOG_DEBUG, "ConnectedState eventDisconnected.");
                mChannels = null;

                listener.setState(STATE_DISCONNECTED);
                listener.disconnected();
                break;
            }
            case eventConnected: {
                mChannels = (HashMap<String, BluetoothGattCharacteristic>) object;

                listener.connected();

                break;
            }
            case eventCompletedWriteData: {
                writeSequence = (byte) object;
                listener.writeUnlock();
                break;
            }
            // With writeSequence 3, {0x10, 0x20} becomes {3, 0x10, 0x20}. The state switches to
            // write before the channel and start events are queued, so the write state handles
            // those events.
            case eventWriteData: {

                byte[] data = (byte[]) object;
                byte[] newData = new byte[data.length + 1];
                newData[0] = writeSequence;

                System.arraycopy(data, 0, newData, 1, data.length);


                listener.setState(STATE_WRITE);
                listener.processEvent(Events.eventSetChannels, mChannels);
                listener.processEvent(Events.eventStartWrite, newData);
                break;
            }
            // Clears the channels and restarts the sequence at 0 without changing the state.
            case eventDisconnect: {
                Logger.log(LogLevel.LOG_ERROR, "ConnectedState eventDisconnected.");
                mChannels = null;
                writeSequence = 0;

                break;
            }
            default: {
                break;
            }
        }

    }

}
