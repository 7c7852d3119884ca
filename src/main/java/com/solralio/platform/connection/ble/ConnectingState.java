/*
 * Runs the BLE connect sequence as one state of a state machine whose listener feeds it GATT
 * callbacks as events. An eventConnect opens the GATT link, eventConnected starts service
 * discovery, and eventDiscoverServices maps channels 2 to 5 onto the characteristics of the
 * matching service. Notifications are then enabled on those channels one descriptor write at a
 * time, each eventDescriptorWritten moving on to the next channel. Last, 0xFF is written to
 * channels 3, 5, 2 and 4 in that order, each completion arriving as eventInitCharacteristics, and
 * the completion for channel 4 moves the listener to the connected state.
 */
package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.solralio.platform.AppContext;
import com.solralio.platform.LogLevel;
import com.solralio.platform.connection.ConnectionError;
import com.solralio.platform.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConnectingState extends StateObject
{
    /**
     * Opened by eventConnect and used by every later step; closed here only if the link drops
     * before the channels were passed to the listener.
     */
    private BluetoothGatt             mGatt;
    /**
     * The two service UUIDs accepted when the connection parameters carry no "serviceUUID" entry;
     * either one matches.
     */
    static private String             SERVICE_UUID_SDI             = "064247ae-9857-4afc-ae59-119119067076";
    static private String             SERVICE_UUID_SDI_REVERSED    = "76700619-9111-59ae-fc4a-5798ae474206";
    // Default characteristic UUIDs per channel number
    static private Map<String,String> CHARACTERISTICS_UUID_SDI;

    ConnectingState(StateObjectListener stateListener)
    {
        super(STATE_CONNECTING, stateListener);

        // The map is static, so every constructor call rebuilds it and all instances share it. Its
        // keys are channel numbers as strings, the same keys used by mChannels and the connection
        // parameters.
        CHARACTERISTICS_UUID_SDI = new HashMap<String, String>(4);
        CHARACTERISTICS_UUID_SDI.put("2", "b938a15c-cba6-11e7-abc4-cec278b6b50a");
        CHARACTERISTICS_UUID_SDI.put("3", "b938a6fc-cba6-11e7-abc4-cec278b6b50a");
        CHARACTERISTICS_UUID_SDI.put("4", "b938a8aa-cba6-11e7-abc4-cec278b6b50a");
        CHARACTERISTICS_UUID_SDI.put("5", "b938aa3a-cba6-11e7-abc4-cec278b6b50a");
    }

    /**
     * The channel must already be in mChannels. The descriptor write and the local notification
     * flag are both needed to get onCharacteristicChanged callbacks. Returns whether a descriptor
     * write was started; its completion comes back as eventDescriptorWritten.
     */
    private boolean enableNotification(String handlerNum)
    {
        boolean writing = false;
        BluetoothGattCharacteristic characteristic = mChannels.get(handlerNum);
        List<BluetoothGattDescriptor> d = characteristic.getDescriptors();
        for (BluetoothGattDescriptor dd : d)
        {
            String uid = dd.getUuid().toString();
// Enable Notification support
            if (uid.compareToIgnoreCase("00002902-0000-1000-8000-00805f9b34fb") == 0)
            {
                Logger.log(LogLevel.LOG_DEBUG, "ConnectingState" + "descriptor -> " + uid);
                dd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // If a characteristic has more than one matching descriptor, each one is written
                // and the result of the last write is returned. With none, false is returned and
                // the caller moves straight on to the next channel.
                writing = mGatt.writeDescriptor(dd);
            }
        }
        mGatt.setCharacteristicNotification(characteristic, true);
        return writing;
    }

    /**
     * Only one GATT operation may be pending, so the channels from the given one to 5 are enabled
     * one descriptor write at a time, and the handshake starts when none is left.
     */
    private void enableNotifications(int handlerNum)
    {
        // Example: starting from 2, a descriptor write on channel 2 makes this return and wait for
        // eventDescriptorWritten, which calls back with 3. A channel without the descriptor is
        // passed over within the same loop.
        for (int i = handlerNum; i < 6; ++i)
        {
            if (enableNotification("" + i))
                return;
        }
        // Reached only once no descriptor write is pending after channel 5. This write opens the
        // handshake whose completions are chained in eventInitCharacteristics.
        setCharacteristicValue("3", (byte) 0xFF);
    }

    public void processEvent(Events event, Object eventData)
    {
    switch (event)
    {
        case eventConnect:
        {
            BluetoothDevice device = (BluetoothDevice)eventData;
            // autoConnect is false, so Android makes one direct attempt; success comes back
            // through the callback as eventConnected.
            mGatt = device.connectGatt(AppContext.get(), false, listener.getGattCallback());
        } break;

        case eventConnected:
        {
            mGatt.discoverServices();
        } break;

        case eventDiscoverServices:
        {
            for (BluetoothGattService gattService : mGatt.getServices())
            {
                String sUuid = gattService.getUuid().toString();

                Logger.log(LogLevel.LOG_DEBUG, "ConnectingState" + " service -> " + sUuid);
                // Read again for each service. A "serviceUUID" entry selects that one service;
                // without it, either default UUID matches.
                HashMap connParams = listener.getConnectionParameters();
                String serviceUUID = (String)connParams.get("serviceUUID");
                if ((null != serviceUUID && 0 == sUuid.compareToIgnoreCase(serviceUUID)) ||
                    (null == serviceUUID && (0 == sUuid.compareToIgnoreCase(SERVICE_UUID_SDI) ||
                                             0 == sUuid.compareToIgnoreCase(SERVICE_UUID_SDI_REVERSED))) )
                {
                    HashMap channels = new HashMap();
                    for (int i = 2; i < 6; ++i)
                    {
                        // A parameter keyed by the channel number overrides that channel's
                        // default. For example, {"3": X} uses X for channel 3 and the defaults for
                        // 2, 4 and 5. A malformed value makes UUID.fromString throw.
                        String characteristicUUID = (String)connParams.get("" + i);
                        if( null == characteristicUUID )
                            characteristicUUID = CHARACTERISTICS_UUID_SDI.get("" + i);

                        BluetoothGattCharacteristic c =
                        gattService.getCharacteristic(UUID.fromString(characteristicUUID));
                        if( null != c )
                        {
                            channels.put("" + i, c);
                        }
                        else
                        {
                            // All four channels are required. One missing characteristic ends the
                            // attempt with CE_INVALID_PARAMETER, and no other service is tried.
                            Logger.log(LogLevel.LOG_DEBUG, "ConnectingState" + " Cant get characteristic " + characteristicUUID + " for channel " + i + "from service.");
                            mGatt.disconnect();
                            listener.processEvent(Events.eventDisconnect, null);
                            listener.setError(ConnectionError.CE_INVALID_PARAMETER);
                            return;
                        }
                    }
                    // Set before enableNotifications because enableNotification reads mChannels.
                    // Once it is non-null, eventDisconnected also leaves the GATT object, now
                    // passed to listener.setGatt, unclosed.
                    mChannels = channels;
                    listener.setChannels(channels);
                    listener.setGatt(mGatt);
                    enableNotifications(2);
                    return;
                }
            }
            // Reached only when no service matched, so the device is reported as not found.
            listener.processEvent(Events.eventDisconnect, null);
            listener.setError(ConnectionError.CE_DEVICE_NOT_FOUND);
        } break;

        case eventInitCharacteristics:
        {
            // Each write completion starts the next write: after 3 comes 5, then 2, then 4.
            // Channel numbers outside 2 to 5 are ignored.
            int handlerNum = findChannel((BluetoothGattCharacteristic) eventData);
            switch (handlerNum)
            {
            case 5: setCharacteristicValue("2", (byte) 0xFF); break;
            case 2: setCharacteristicValue("4", (byte) 0xFF); break;
            case 3: setCharacteristicValue("5", (byte) 0xFF); break;
            case 4:
                listener.setState(StateObject.STATE_CONNECTED);
                listener.setError(ConnectionError.CE_SUCCESS);
                listener.processEvent(StateObject.Events.eventConnected, mChannels);
                break;
            default:
                break;
            }
        } break;

        case eventDescriptorWritten:
        {
            int handlerNum = findChannel(((BluetoothGattDescriptor) eventData).getCharacteristic());
            // A channel number of 0 ends the chain, so no further notifications are enabled and
            // the handshake write never starts.
            if (0 != handlerNum)
                enableNotifications(handlerNum + 1);
        } break;

        case eventDisconnect:
        {
            Logger.log(LogLevel.LOG_ERROR, "ConnectingState" + " eventDisconnect.");
        } break;

        case eventDisconnected:
        {
            Logger.log(LogLevel.LOG_ERROR, "ConnectingState" + " eventDisconnected.");
            // The GATT link is closed only when discovery had not yet produced channels. mChannels
            // is reset either way, so a later attempt starts over.
            if (null == mChannels && null != mGatt)
            {
                mGatt.close();
                mGatt = null;
            }
            mChannels = null;
            listener.setState(StateObject.STATE_DISCONNECTED);
            listener.disconnected();
        } break;

        case eventSetChannels:
        default:
        break;
    }
    }
}
