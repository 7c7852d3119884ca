package com.solralio.platform.connection.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.solralio.platform.connection.ConnectionError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The BLE write framing: a command goes out in chunks of at most 20 bytes on channel 4, each
 * waiting for its sequence number to come back on channel 5.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteStateTest {

    private final List<StateObject.Events> events = new ArrayList<>();
    private final List<Object> eventData = new ArrayList<>();
    private final List<String> states = new ArrayList<>();
    private WriteState writeState;
    private BluetoothGattCharacteristic channel4;
    private BluetoothGattCharacteristic channel5;

    @Before
    public void setUp() {
        StateObjectListener listener = new StateObjectListener() {
            @Override public void setState(String newState) { states.add(newState); }
            @Override public void processEvent(StateObject.Events event, Object object) {
                events.add(event);
                eventData.add(object);
            }
            @Override public void setError(ConnectionError error) { }
            @Override public BluetoothGattCallback getGattCallback() { return null; }
            @Override public HashMap<String, String> getConnectionParameters() { return null; }
            @Override public void setGatt(BluetoothGatt gatt) { }
            @Override public BluetoothGatt getGatt() { return null; }
            @Override public void setChannels(HashMap<String, BluetoothGattCharacteristic> channels) { }
            @Override public HashMap<String, BluetoothGattCharacteristic> getChannels() { return null; }
            @Override public void connected() { }
            @Override public void disconnected() { }
            @Override public void writeUnlock() { }
            @Override public void readUnlock(byte[] data) { }
            @Override public int getHandlerNum(BluetoothGattCharacteristic characteristic) { return 0; }
        };
        writeState = new WriteState(listener);
        channel4 = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        channel5 = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        HashMap<String, BluetoothGattCharacteristic> channels = new HashMap<>();
        channels.put("4", channel4);
        channels.put("5", channel5);
        // Channels arrive through eventSetChannels, as they do in the service.
        writeState.processEvent(StateObject.Events.eventSetChannels, channels);
    }

    /** Runs the last queued event back into the state, as the service's handler would. */
    private void deliverLast() {
        // The state queues eventContinueWrite through the listener and does not write directly.
        // Replaying that event here makes it send the next chunk.
        writeState.processEvent(events.get(events.size() - 1), eventData.get(eventData.size() - 1));
    }

    private BLEGattService.SendEvent lastWrite() {
        return (BLEGattService.SendEvent) eventData.get(eventData.size() - 1);
    }

    /**
     * Plays the terminal's acknowledgement: the chunk's sequence byte comes back on channel 5 as
     * read data.
     */
    private void echo(byte sequence) {
        channel5.setValue(new byte[]{sequence});
        writeState.processEvent(StateObject.Events.eventReadData, channel5);
    }

    @Test
    public void commandIsSentInConfirmedChunks() {
        // The first byte of the command is the starting sequence number (7). The other 39 bytes
        // are payload. Each chunk is one sequence byte plus up to 19 payload bytes, so 39 bytes go
        // out as 19 + 19 + 1. That gives chunks of 20, 20 and 2 bytes, carrying sequences 7, 8 and
        // 9.
        byte[] command = new byte[40];
        command[0] = 7;
        for (int i = 1; i < command.length; i++) command[i] = (byte) i;

        writeState.processEvent(StateObject.Events.eventStartWrite, command);
        List<byte[]> chunks = new ArrayList<>();
        // Each round checks that a continue-write is queued, performs it on channel 4, and
        // acknowledges it.
        for (int i = 0; i < 3; i++) {
            assertEquals(StateObject.Events.eventContinueWrite, events.get(events.size() - 1));
            deliverLast();
            BLEGattService.SendEvent write = lastWrite();
            assertEquals("4", write.channel);
            // The chunk is cloned, so a later change to the array does not alter what was
            // recorded.
            chunks.add(write.data.clone());
            echo(write.data[0]);
        }

        assertEquals(20, chunks.get(0).length);
        assertEquals(20, chunks.get(1).length);
        assertEquals(2, chunks.get(2).length);
        assertArrayEquals(new byte[]{7, 8, 9}, new byte[]{chunks.get(0)[0], chunks.get(1)[0], chunks.get(2)[0]});
        assertEquals(1, chunks.get(0)[1]);
        assertEquals(39, chunks.get(2)[1]);
        // After the last acknowledgement the state goes back to connected. It reports the next
        // sequence number, 10, with eventCompletedWriteData.
        assertEquals(StateObject.STATE_CONNECTED, states.get(states.size() - 1));
        assertEquals(StateObject.Events.eventCompletedWriteData, events.get(events.size() - 1));
        assertEquals((byte) 10, eventData.get(eventData.size() - 1));
    }

    @Test
    public void echoWithOtherSequenceDoesNotMoveTheWriteOn() {
        // The write starts at sequence 3, so the first chunk waits for 3 to come back.
        writeState.processEvent(StateObject.Events.eventStartWrite, new byte[]{3, 1, 2, 3});
        deliverLast();
        int before = events.size();

        // Sequence 4 is not the one awaited.
        echo((byte) 4);

        // No event and no state change follow: the write stays waiting for its own sequence.
        assertEquals(before, events.size());
        assertTrue(states.isEmpty());
    }

    @Test
    public void findChannelNamesTheChannelOfACharacteristic() {
        // findChannel gives the channel number as an int, and 0 for a characteristic that is not
        // in the map.
        assertEquals(5, writeState.findChannel(channel5));
        assertEquals(0, writeState.findChannel(new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0)));
    }
}
