/*
 * Shuts a BLE connection down by writing 0xFF to channels 3, 5, 2 and 4 in turn, each write
 * started by the completion of the one before. After the last write it drops the GATT link, and
 * the resulting eventDisconnected moves the listener to the disconnected state. The write order
 * matches the connect handshake in ConnectingState.
 */
package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.solralio.platform.LogLevel;
import com.solralio.platform.connection.ConnectionError;
import com.solralio.platform.logger.Logger;

public class DisconnectingState extends StateObject
{
	private static final String TAG = DisconnectingState.class.getSimpleName();

    DisconnectingState(StateObjectListener listener)
    {
        super(STATE_DISCONNECTING, listener);
    }

    public void processEvent(Events event, Object eventData)
    {
	switch (event)
	{
	    case eventDisconnected:
	    {
			Logger.log(LogLevel.LOG_DEBUG, TAG + " eventDisconnected.");
			listener.setState(StateObject.STATE_DISCONNECTED);
			listener.disconnected();
	    } break;
	    
		case eventDisconnect:
	    {
			// This state holds no channels of its own, so it fetches them before
			// setCharacteristicValue looks up channel 3.
			mChannels = listener.getChannels();
			Logger.log(LogLevel.LOG_DEBUG, TAG + " eventDisconnect.");

			// Success is set up front; only an unknown channel in a later write completion
			// replaces it with CE_FAIL.
			listener.setError(ConnectionError.CE_SUCCESS);

			setCharacteristicValue("3", (byte) 0xFF);
		} break;

        case eventInitCharacteristics:
        {
            int handlerNum = findChannel((BluetoothGattCharacteristic) eventData);
            switch (handlerNum)
            {
                case 3: setCharacteristicValue("5", (byte) 0xFF); break;

                case 5: setCharacteristicValue("2", (byte) 0xFF); break;

                case 2: setCharacteristicValue("4", (byte) 0xFF); break;

                case 4:
                    // This only starts the disconnect; the eventDisconnected from the callback
                    // completes it.
                    listener.getGatt().disconnect();
                    break;

                default:
                    listener.setError(ConnectionError.CE_FAIL);
                    Logger.log(LogLevel.LOG_ERROR, TAG + " Unable to locate appropriate characteristic.");
            }
        } break;

	    default:
	        break;
	}
    }
}
