/*
 * Turns Android GATT callbacks into StateObject events for the listener. A link going up or down
 * becomes eventConnected or eventDisconnected, finished discovery becomes eventDiscoverServices,
 * and write completions become eventInitCharacteristics. Descriptor writes become
 * eventDescriptorWritten, and both reads and notifications become eventReadData. Only connection
 * changes and service discovery check for GATT_SUCCESS; the other forwarded callbacks send their
 * event whatever the status, and the rest only log, with gattError giving status codes readable
 * names.
 */
package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.solralio.platform.LogLevel;
import com.solralio.platform.logger.Logger;

public class GattClientCallback extends BluetoothGattCallback
{
    /**
     * Receives every forwarded event; the constructor takes it as inUsbEnv.
     */
    protected StateObjectListener listener;

    GattClientCallback(StateObjectListener inUsbEnv)
    {
        listener = inUsbEnv;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
    {
        super.onConnectionStateChange(gatt, status, newState);
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onConnectionStateChange newState: " + newState + "status " + gattError(status));
        // Any failing status is reported as eventDisconnected, whatever newState is, so a failed
        // connect attempt also reaches the states as a disconnect. Successful changes to other
        // states, such as connecting, are ignored.
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback Connected to device " + gatt.getDevice().getAddress());
                listener.processEvent(StateObject.Events.eventConnected, null);
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback Disconnected from device status " + gattError(status));
                listener.processEvent(StateObject.Events.eventDisconnected, null);
            }
        }
        else
        {
            Logger.log(LogLevel.LOG_ERROR, "GattClientCallback Connection not GATT sucess status " + gattError(status));
            listener.processEvent(StateObject.Events.eventDisconnected, null);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status)
    {
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onServicesDiscovered Status -> " + "status " + gattError(status));
        // After a failed discovery no event is sent, so the connecting state gets no
        // eventDiscoverServices.
        if (status == BluetoothGatt.GATT_SUCCESS)
            listener.processEvent(StateObject.Events.eventDiscoverServices, gatt);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onCharacteristicRead Status -> " + "status " + gattError(status));
        // Forwarded whatever the status, under the same event that notifications use.
        listener.processEvent(StateObject.Events.eventReadData, characteristic);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        // Used only for the log line; the event carries the characteristic itself.
        int handlerNum = listener.getHandlerNum(characteristic);
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onCharacteristicWrite Status -> "+ "Handler " + handlerNum + " status " + gattError(status));

        byte[] data = characteristic.getValue();
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onCharacteristicWrite data : <" + StateObject.bytesToHex(data, data.length) + ">");

        // Notify Manager
        listener.processEvent(StateObject.Events.eventInitCharacteristics, characteristic);
    }

    // Like onCharacteristicRead but for Indicate and Notify way
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
    {
        byte[] data = characteristic.getValue();
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onCharacteristicChanged Notify-> " + "Handler " + listener.getHandlerNum(characteristic) + " <" + StateObject.bytesToHex(data, data.length) + ">");
        // WriteState receives its channel 5 acknowledgements through this path.
        listener.processEvent(StateObject.Events.eventReadData, characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onDescriptorRead Status -> " + "status " + gattError(status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
    {
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onDescriptorWrite Status -> " + descriptor.getUuid().toString() + "   status " + gattError(status));
        // Forwarded whatever the status; ConnectingState uses it to move on and enable the next
        // channel's notifications.
        listener.processEvent(StateObject.Events.eventDescriptorWritten, descriptor);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
    {
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onReliableWriteCompleted Status -> " + "status " + gattError(status));
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
    {
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onReadRemoteRssi Status -> " + "status " + gattError(status));
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
    {
        Logger.log(LogLevel.LOG_DEBUG, "GattClientCallback onMtuChanged Status -> " + "status " + gattError(status) + "mtu " + mtu);
    }

    String gattError(int status)
    {
        // Status 0 is also the value of BluetoothGatt.GATT_SUCCESS. Any code not listed gets the
        // same "GATT_ERROR" label as 0x86, so that label alone does not identify the code.
        switch(status) {
            case 0: return "BLE_HCI_STATUS_CODE_SUCCESS";
            case 1: return "BLE_HCI_STATUS_CODE_UNKNOWN_BTLE_COMMAND";
            case 2: return "BLE_HCI_STATUS_CODE_UNKNOWN_CONNECTION_IDENTIFIER";
            case 5: return "BLE_HCI_AUTHENTICATION_FAILURE";
            case 6: return "BLE_HCI_STATUS_CODE_PIN_OR_KEY_MISSING";
            case 7: return "BLE_HCI_MEMORY_CAPACITY_EXCEEDED";
            case 8: return "BLE_HCI_CONNECTION_TIMEOUT";
            case 0x0C: return "BLE_HCI_STATUS_CODE_COMMAND_DISALLOWED";
            case 0x12: return "BLE_HCI_STATUS_CODE_INVALID_BTLE_COMMAND_PARAMETERS";
            case 0x13: return "BLE_HCI_REMOTE_USER_TERMINATED_CONNECTION";
            case 0x14: return "BLE_HCI_REMOTE_DEV_TERMINATION_DUE_TO_LOW_RESOURCES";
            case 0x15: return "BLE_HCI_REMOTE_DEV_TERMINATION_DUE_TO_POWER_OFF";
            case 0x16: return "BLE_HCI_LOCAL_HOST_TERMINATED_CONNECTION";
            case 0x1A: return "BLE_HCI_UNSUPPORTED_REMOTE_FEATURE";
            case 0x1E: return "BLE_HCI_STATUS_CODE_INVALID_LMP_PARAMETERS";
            case 0x1F: return "BLE_HCI_STATUS_CODE_UNSPECIFIED_ERROR";
            case 0x22: return "BLE_HCI_STATUS_CODE_LMP_RESPONSE_TIMEOUT";
            case 0x24: return "BLE_HCI_STATUS_CODE_LMP_PDU_NOT_ALLOWED";
            case 0x28: return "BLE_HCI_INSTANT_PASSED";
            case 0x29: return "BLE_HCI_PAIRING_WITH_UNIT_KEY_UNSUPPORTED";
            case 0x2A: return "BLE_HCI_DIFFERENT_TRANSACTION_COLLISION";
            case 0x3A: return "BLE_HCI_CONTROLLER_BUSY";
            case 0x3B: return "BLE_HCI_CONN_INTERVAL_UNACCEPTABLE";
            case 0x3C: return "BLE_HCI_DIRECTED_ADVERTISER_TIMEOUT";
            case 0x3D: return "BLE_HCI_CONN_TERMINATED_DUE_TO_MIC_FAILURE";
            case 0x3E: return "BLE_HCI_CONN_FAILED_TO_BE_ESTABLISHED";
            case 0x80: return "GATT_NO_RESSOURCES";
            case 0x81: return "GATT_INTERNAL_ERROR";
            case 0x82: return "GATT_WRONG_STATE";
            case 0x83: return "GATT_DB_FULL";
            case 0x84: return "GATT_BUSY";
            case 0x86: return "GATT_ERROR";
            case 0x87: return "GATT_ILLEGAL_PARAMETER";
            case 0x89: return "GATT_AUTH_FAIL";

            default: return "GATT_ERROR";
        }
    }
}
