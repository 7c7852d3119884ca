/*
 * Idle state of the BLE connection state machine. It acts only on eventConnect, turning a device
 * address into a BluetoothDevice and handing it to the connecting state; disconnect events are
 * only logged.
 */
package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.solralio.platform.LogLevel;
import com.solralio.platform.connection.ConnectionError;
import com.solralio.platform.logger.Logger;

public class DisconnectedState extends StateObject
{
	private static final String TAG = DisconnectedState.class.getSimpleName();

    DisconnectedState(StateObjectListener listener)
    {
        super(STATE_DISCONNECTED, listener);
    }

    public void processEvent(Events event, Object eventData)
    {
	switch (event)
	{
	    case eventDisconnected:
	    {
			Logger.log(LogLevel.LOG_ERROR, TAG + " eventDisconnected.");
	    } break;
	    
		case eventDisconnect:
	    {
			Logger.log(LogLevel.LOG_ERROR, TAG + " eventDisconnect.");
	    } break;

	    case eventConnect:
	    {
			// Without an adapter the error is set and the state stays disconnected.
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter == null)
			{
				Logger.log(LogLevel.LOG_ERROR, "Failed to get BluetoothAdapter from Android.  Do you have the appropriate permissions set?");
				listener.setError(ConnectionError.CE_DEVICE_NOT_FOUND);
				return;
			}

			String deviceAddress = (String)eventData;

			// getRemoteDevice accepts only upper-case hexadecimal addresses, so the address is
			// upper-cased first; a null eventData throws here.
			BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress.toUpperCase());
			if (device == null)
			{
				Logger.log(LogLevel.LOG_ERROR, "Failed to get device " + deviceAddress.toUpperCase());
				listener.setError(ConnectionError.CE_DEVICE_NOT_FOUND);
				return;
			}

			// The state is switched first, then eventConnect is sent again, now carrying the
			// BluetoothDevice that ConnectingState casts eventData to.
			listener.setState(StateObject.STATE_CONNECTING);
			listener.processEvent(StateObject.Events.eventConnect, device);
	    } break;

	    default:
	        break;
	}
    }
}
