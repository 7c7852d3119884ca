/*
 * Drives ConnectingState directly through processEvent and records whatever it hands back to a
 * StateObjectListener, so each test can check the events, states and errors it emits. The first
 * test feeds write completions by hand and checks that each completion leads to the next channel
 * write until the last one connects. The second test wires a Robolectric shadow gatt to a
 * GattClientCallback, so descriptor-write completions come back as eventDescriptorWritten events,
 * and then relays them to the state one at a time.
 */
package com.solralio.platform.connection.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.solralio.platform.connection.ConnectionError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * The BLE connect handshake: after the services are found, channels 3, 5, 2 and 4 are written in
 * turn, each once the previous write completed, and only then is the terminal connected.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectingStateTest {

    /**
     * These are parallel logs: events and eventData grow together in processEvent, so the same
     * index in both lists is one call, while states and errors take the setState and setError
     * calls.
     */
    private final List<StateObject.Events> events = new ArrayList<>();
    private final List<Object> eventData = new ArrayList<>();
    private final List<String> states = new ArrayList<>();
    private final List<ConnectionError> errors = new ArrayList<>();

    /**
     * Only the four recording methods do anything; the rest return null, an empty map or 0, so
     * ConnectingState must use the gatt and channels that the tests put into its fields.
     */
    private final StateObjectListener listener = new StateObjectListener() {
        @Override public void setState(String newState) { states.add(newState); }
        @Override public void processEvent(StateObject.Events event, Object object) {
            events.add(event);
            eventData.add(object);
        }
        @Override public void setError(ConnectionError error) { errors.add(error); }
        @Override public BluetoothGattCallback getGattCallback() { return null; }
        @Override public HashMap<String, String> getConnectionParameters() { return new HashMap<>(); }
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

    @Test
    public void channelsAreWrittenInTurnBeforeConnected() {
        ConnectingState state = new ConnectingState(listener);
        HashMap<String, BluetoothGattCharacteristic> channels = new HashMap<>();
        for (int i = 2; i < 6; i++) {
            channels.put("" + i, new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0));
        }
        // Assigned to the field directly, because the listener's setChannels ignores its argument;
        // keys "2" to "5" name the four characteristics.
        state.mChannels = channels;

        List<String> written = new ArrayList<>();
        // Completing channel 3 should ask for a write to 5, completing 5 a write to 2, and
        // completing 2 a write to 4, so written ends as 5, 2, 4; each request is the newest
        // eventData entry, a SendEvent carrying the single byte 0xFF.
        for (String completed : new String[]{"3", "5", "2"}) {
            state.processEvent(StateObject.Events.eventInitCharacteristics, channels.get(completed));
            BLEGattService.SendEvent write = (BLEGattService.SendEvent) eventData.get(eventData.size() - 1);
            assertArrayEquals(new byte[]{(byte) 0xFF}, write.data);
            written.add(write.channel);
        }
        // Three of the four completions must not yet change the state.
        assertEquals(0, states.size());

        // The completion of channel 4 ends the chain: it brings the connected state, one
        // CE_SUCCESS report and a final eventConnected that carries the whole channel map.
        state.processEvent(StateObject.Events.eventInitCharacteristics, channels.get("4"));

        assertEquals(java.util.Arrays.asList("5", "2", "4"), written);
        assertEquals(java.util.Collections.singletonList(StateObject.STATE_CONNECTED), states);
        assertEquals(java.util.Collections.singletonList(ConnectionError.CE_SUCCESS), errors);
        assertEquals(StateObject.Events.eventConnected, events.get(events.size() - 1));
        assertEquals(channels, eventData.get(eventData.size() - 1));
    }

    @Test
    public void oneGattWriteIsPendingAtATimeDuringSetup() {
        // The shadow gatt sends its callbacks to GattClientCallback, which forwards them to the
        // same recording listener, so discovery and descriptor writes show up in events.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(gatt).setGattCallback(new GattClientCallback(listener));
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("064247ae-9857-4afc-ae59-119119067076"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Four characteristics that allow notifications, each with one descriptor, give the setup
        // four descriptor writes to make; only the first group of the UUID differs between them.
        for (String prefix : new String[]{"b938a15c", "b938a6fc", "b938a8aa", "b938aa3a"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(
                    UUID.fromString(prefix + "-cba6-11e7-abc4-cec278b6b50a"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            service.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        ConnectingState state = new ConnectingState(listener);
        // mGatt is set by reflection, whereas mChannels in the other test is assigned directly.
        ReflectionHelpers.setField(state, "mGatt", gatt);
        // Discovery has already recorded events; clearing them lets the loop below see only what
        // the handshake produces.
        events.clear();
        eventData.clear();

        state.processEvent(StateObject.Events.eventDiscoverServices, gatt);
        // Each completion the callback reports is handed back before the next step is taken.
        for (int i = 0; i < 4; i++) {
            assertEquals(java.util.Collections.singletonList(StateObject.Events.eventDescriptorWritten), events);
            Object written = eventData.get(0);
            events.clear();
            eventData.clear();
            state.processEvent(StateObject.Events.eventDescriptorWritten, written);
        }

        // After the fourth descriptor write, the state moves on to the channel writes and starts
        // with channel 3, the head of the chain that the first test checks.
        assertEquals(java.util.Collections.singletonList(StateObject.Events.eventWriteInternal), events);
        assertEquals("3", ((BLEGattService.SendEvent) eventData.get(0)).channel);
    }
}
