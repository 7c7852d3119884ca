package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.solralio.platform.connection.ConnectionError;

import java.util.HashMap;

public interface StateObjectListener {
    void setState(String newState);
    void processEvent(StateObject.Events event, Object object);
    void setError(ConnectionError error);
    BluetoothGattCallback getGattCallback();
    HashMap<String, String> getConnectionParameters();
    void setGatt(BluetoothGatt gatt);
    BluetoothGatt getGatt();
    void setChannels(HashMap<String, BluetoothGattCharacteristic> channels);
    HashMap<String, BluetoothGattCharacteristic> getChannels();
    void connected();
    void disconnected();
    void writeUnlock();
    void readUnlock(byte[] data);
    int getHandlerNum(BluetoothGattCharacteristic characteristic);
}
