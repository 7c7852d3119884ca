/*
 * Sends one command to the device in chunks of at most 20 bytes over channel 4, waiting for each
 * chunk to be acknowledged on channel 5 before sending the next. eventStartWrite splits the
 * command, eventContinueWrite stamps and writes the current chunk, and eventReadData advances on a
 * matching acknowledgement. After the last chunk the listener returns to the connected state and
 * gets eventCompletedWriteData. Every event except eventWriteData is then also passed on to
 * ConnectedState.
 */
package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.solralio.platform.LogLevel;
import com.solralio.platform.logger.Logger;

import java.util.HashMap;

public class WriteState extends ConnectedState
{
    /**
     * Chunks of the current command, each with byte 0 kept free for the sequence number.
     */
    byte[][]				_data;
    /**
     * Seeded from the command's first byte and raised by one per acknowledged chunk. As a byte it
     * wraps from 127 to -128, the same as a byte echoed back by the device.
     */
    byte                    writeSequence = 0;
    int                     offset = 0;

    WriteState( StateObjectListener stateListener )
    {
        super( stateListener );
        name = STATE_WRITE;
    }

    /**
     * Synchronized, so events from different threads are handled one at a time. Calls that come
     * back into this object on the same thread still enter, because Java monitors are reentrant.
     */
    synchronized public void processEvent(Events event, Object eventData)
    {
        switch (event)
        {
            case eventReadData:
            {
                int handlerNum = findChannel((BluetoothGattCharacteristic) eventData);
                if( 5 == handlerNum )
                {
                    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) eventData;
                    byte[] readData = characteristic.getValue();
                    // An acknowledgement with any other first byte is ignored, and the same chunk
                    // stays pending.
                    if (null != readData && writeSequence == readData[0])
                    {
                        Logger.log(LogLevel.LOG_DEBUG, "WriteState Write sequence confirmed new number: " + ++writeSequence + " offset " + ++offset);
                        if (offset < _data.length)
                        {
                            listener.processEvent( Events.eventContinueWrite, null );
                        }
                        else
                        {
                            listener.setState(STATE_CONNECTED);
                            listener.processEvent( Events.eventCompletedWriteData, Byte.valueOf(writeSequence) );
                        }
                    }
                }
            } break;

            case eventDisconnected:
            {
                Logger.log(LogLevel.LOG_DEBUG, "WriteState eventDisconnected.");
            } break;

            case eventDisconnect:
            {
                Logger.log(LogLevel.LOG_DEBUG, "WriteState eventDisconnect.");
            } break;

            case eventContinueWrite:
            {
                // First byte of every chunk carries the sequence number
                byte[] chunk = _data[ offset ];
                chunk[0] = writeSequence;

                Logger.log(LogLevel.LOG_DEBUG, "WriteState Write chunk " + writeSequence + " offset " + offset );
                setCharacteristicValue("4", chunk);
            } break;

            case eventStartWrite:
            {
                constructChunks((byte[])eventData);
                offset   = 0;
                listener.processEvent( Events.eventContinueWrite, null );
            } break;

            case eventWriteData:     return;
            // Stored in this state's own mChannels; the event still goes on to ConnectedState.
            case eventSetChannels:   mChannels = (HashMap<String,BluetoothGattCharacteristic>)eventData; break;
        }
        super.processEvent(event, eventData);
    }

    private void constructChunks( byte[] commandData )
    {
        int total = commandData.length;
        // The first command byte is not sent as payload; it only seeds writeSequence. Each chunk
        // carries up to 19 of the remaining bytes after its sequence slot.
        writeSequence = commandData[0];
        int CHUNK_SIZE = 19;
        byte[] chunk = null;
        int count = total/CHUNK_SIZE;
        int residBytes = total - (count * CHUNK_SIZE);
        // The test is > 1 because the first byte is not payload. A 40-byte command gives count 2
        // with 2 bytes left over, so 3 chunks carrying 19, 19 and 1 bytes. A 39-byte command
        // leaves 1 over, which is that first byte, so 2 chunks. A 1-byte command yields no chunks.
        if (residBytes > 1)
        {
            // there are residual bytes
            ++count;
        }
        byte[][] commandSlices = new byte[count][];
        // re-chunk the data to avoid the 20 byte max
        int offset = 1;
        int index = 0;
        while (offset < total)
        {
            int num = total - offset;
            if (num >= CHUNK_SIZE)
            {
                num = CHUNK_SIZE;
            }
            chunk = new byte[num + 1];
            System.arraycopy(commandData, offset, chunk, 1, num);
            commandSlices[index] = chunk;
            offset += num;
            ++index;
        }
        _data = commandSlices;
    }
}
