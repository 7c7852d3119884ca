/*
 * Runs a BLE GATT link as a message-driven state machine on its own looper thread. Public calls
 * such as connect(), write() and disconnect() post events to mHandler. The handler hands each
 * event to the StateObject registered under the current state name, which calls back through the
 * StateObjectListener methods. Callers block on three TimeLocks that those callbacks release:
 * connected() for the connection, writeUnlock() for a finished write and readUnlock() for incoming
 * data, which is buffered in mReadData under mReadLock. The thread must be started and its handler
 * created before any event is posted.
 */
package com.solralio.platform.connection.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solralio.platform.LogLevel;
import com.solralio.platform.connection.BLEConnection;
import com.solralio.platform.connection.ConnectionError;
import com.solralio.platform.logger.Logger;

import java.util.HashMap;

public class BLEGattService extends Thread implements StateObjectListener {

    private final HashMap<String, StateObject> mStates;
    private final HashMap<String, String> mParameters;
    public Handler mHandler;
    private BluetoothGatt mGatt;
    private HashMap<String, BluetoothGattCharacteristic> mChannels;
    private String mState;
    private BLEConnection mBLEConnection;
    private final TimeLock mConnectionSemafore;
    private final TimeLock mReadSemaphore;
    private final TimeLock mWriteSemaphore;
    private GattClientCallback mGattClientCallback;
    private ConnectionError mConnectionError;
    private volatile byte[] mReadData;
    private final Object mReadLock = new Object();

    /**
     * Creates mHandler on this thread and then notifies waiters on this object, so a starter can
     * wait for the handler before posting events. Looper.loop() keeps the thread running until
     * disconnected() quits the looper.
     */
    @Override
    public void run() {

        super.run();

        Looper.prepare();

        mHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // msg.what carries the event's ordinal, as set by processEvent(). When mState
                // names no registered state the message is dropped.
                StateObject.Events event = StateObject.Events.values()[msg.what];
                StateObject state = mStates.get(mState);
                if (state != null) {
                    Logger.log(LogLevel.LOG_TRACE, "State " + state.name + " processEvent " + event.name());
                    // Internal writes bypass the state object and go straight to the
                    // characteristic write, with msg.obj holding a SendEvent.
                    if (event == StateObject.Events.eventWriteInternal) {
                        SendEvent req = (SendEvent) msg.obj;
                        setCharacteristicValueInt(req.channel, req.data);
                    } else {
                        state.processEvent(event, msg.obj);
                    }
                }
            }
        };

        synchronized (this) {
            notifyAll();
        }

        Looper.loop();

    }

    /**
     * Starts in the disconnected state with one state object per state name, each given this
     * service as its listener. The handler does not exist until run() starts.
     */
    public BLEGattService(HashMap<String, String> parameters) {

        mParameters = parameters;

        mState = StateObject.STATE_DISCONNECTED;

        mConnectionSemafore = new TimeLock("Connection");
        mReadSemaphore = new TimeLock("Read");
        mWriteSemaphore = new TimeLock("Write");

        mStates = new HashMap<>();
        mStates.put(StateObject.STATE_DISCONNECTED, new DisconnectedState(this));
        mStates.put(StateObject.STATE_CONNECTING, new ConnectingState(this));
        mStates.put(StateObject.STATE_CONNECTED, new ConnectedState(this));
        mStates.put(StateObject.STATE_WRITE, new WriteState(this));
        mStates.put(StateObject.STATE_DISCONNECTING, new DisconnectingState(this));

        mGattClientCallback = new GattClientCallback(this);
    }

    public boolean isConnected() {
        return mState.equals(StateObject.STATE_CONNECTED);
    }

    public void setBLEConnection(BLEConnection connection) {
        mBLEConnection = connection;
    }

    /**
     * Posts the connect event with the DEVICE_ADDRESS_KEY value and waits up to the timeout for
     * connected() or disconnected() to release the lock. It returns nothing, so callers check
     * isConnected() afterwards.
     */
    public void connect(int connectionTimeOutMS) {

        String bleDeviceName = mParameters.get("DEVICE_ADDRESS_KEY");

        processEvent(StateObject.Events.eventConnect, bleDeviceName);

        mConnectionSemafore.lock(connectionTimeOutMS);
    }

    public int write(byte[] data) {
        Logger.log(LogLevel.LOG_TRACE, "BLEGattService.write()");
        if (isConnected()) {
            processEvent(StateObject.Events.eventWriteData, data);

            // Returns the full input length once a write completion arrives within 5 s. It returns
            // 0 on timeout, or when disconnected() released the lock.
            boolean res = mWriteSemaphore.lock(5000);
            if (!res || mChannels == null) {
                return 0;
            }

            return data.length;
        } else {
            Logger.log(LogLevel.LOG_ERROR, "BLEGattService.write() device disconnected");
            return 0;
        }
    }

    /**
     * Waits for data only when nothing is buffered, then hands out at most readData.length bytes
     * and keeps the rest for the next call. For example 30 buffered bytes and a 20-byte array copy
     * 20 and leave 10. Returns 0 when nothing arrived in time or when disconnected() released the
     * lock.
     */
    public int read(byte[] readData, int timeOutMS) {

        Logger.log(LogLevel.LOG_TRACE, "BLEGattService read()  " + timeOutMS);
        int copied = 0;

        if (mReadData == null) {
            mReadSemaphore.lock(timeOutMS);
        }

        synchronized (mReadLock) {
            if (mReadData != null) {
                Logger.log(LogLevel.LOG_TRACE, "BLEGattService read() get data " + copied + " bytes");
                if (mReadData.length > readData.length) {
                    copied = readData.length;
                    byte[] newData = new byte[mReadData.length - readData.length];
                    System.arraycopy(mReadData, readData.length, newData, 0, mReadData.length - readData.length);
                    System.arraycopy(mReadData, 0, readData, 0, copied);
                    mReadData = newData;
                } else {
                    copied = mReadData.length;
                    System.arraycopy(mReadData, 0, readData, 0, copied);
                    mReadData = null;
                }

                return copied;
            } else {
                Logger.log(LogLevel.LOG_TRACE, "BLEGattService read()  TIMED OUT");
                return 0;
            }
        }

    }

    @Override
    public void setState(String newState) {
        Logger.log(LogLevel.LOG_TRACE, "Set State : " + mState + " -> " + newState);
        this.mState = newState;
    }

    /**
     * Must not be called before run() has created mHandler. Events are handled in posting order on
     * the service thread.
     */
    @Override
    public void processEvent(StateObject.Events event, Object object) {
        Message message = mHandler.obtainMessage();
        message.what = event.ordinal();
        message.obj = object;
        mHandler.sendMessage(message);
    }

    @Override
    public void setError(final ConnectionError error) {
        mConnectionError = error;
    }

    @Override
    public BluetoothGattCallback getGattCallback() {
        return mGattClientCallback;
    }

    @Override
    public HashMap<String, String> getConnectionParameters() {
        return mParameters;
    }

    @Override
    public void setGatt(BluetoothGatt gatt) {
        mGatt = gatt;
    }

    @Override
    public BluetoothGatt getGatt() {
        return mGatt;
    }

    @Override
    public void setChannels(HashMap<String, BluetoothGattCharacteristic> channels) {
        this.mChannels = channels;
    }

    @Override
    public HashMap<String, BluetoothGattCharacteristic> getChannels() {
        return mChannels;
    }

    @Override
    public void connected() {
        mConnectionSemafore.release();
    }

    @Override
    public void disconnected() {
        Logger.log(LogLevel.LOG_TRACE, "BLEGattService disconnected()");

        // The null check makes the BLEConnection notice happen once per GATT; a repeat call skips
        // it.
        if (null != mGatt) {
            mGatt = null;
            mBLEConnection.disconnected();
            mBLEConnection = null;
        }
        mChannels = null;
        // Quitting the looper ends run(), so this thread handles no later events. The releases
        // below then wake any caller still waiting in connect(), read(), write() or disconnect().
        mHandler.getLooper().quit();

        mReadSemaphore.release();
        mWriteSemaphore.release();
        mConnectionSemafore.release();
    }

    /**
     * With a live GATT, drops pending connect and write requests, and unless a disconnect is
     * already under way also the queued internal write steps. It then moves to the disconnecting
     * state and waits up to 5 s for the lock. The error starts as CE_SUCCESS, so that is returned
     * unless a state calls setError() first. Without a GATT it runs the teardown in disconnected()
     * at once.
     */
    public ConnectionError disconnect() {
        Logger.log(LogLevel.LOG_TRACE, "BLEGattService disconnect()");
        if (null != mGatt) {

            mHandler.removeMessages(StateObject.Events.eventConnect.ordinal());
            mHandler.removeMessages(StateObject.Events.eventWriteData.ordinal());

            if (!mState.equals(StateObject.STATE_DISCONNECTING)) {
                mHandler.removeMessages(StateObject.Events.eventWriteInternal.ordinal());
                mHandler.removeMessages(StateObject.Events.eventStartWrite.ordinal());
                mHandler.removeMessages(StateObject.Events.eventContinueWrite.ordinal());
                mHandler.removeMessages(StateObject.Events.eventInitCharacteristics.ordinal());
            }

            setState(StateObject.STATE_DISCONNECTING);
            processEvent(StateObject.Events.eventDisconnect, null);

            mConnectionError = ConnectionError.CE_SUCCESS;

            mConnectionSemafore.lock(5000);

            return mConnectionError;
        } else {
            disconnected();
            return ConnectionError.CE_SUCCESS;
        }
    }

    @Override
    public void writeUnlock() {
        mWriteSemaphore.release();
    }

    /**
     * Appends new data to what read() has not yet taken, so 10 buffered bytes plus 6 new give 16,
     * then wakes a waiting reader. A null chunk with nothing buffered leaves the buffer null, so
     * the woken read() returns 0.
     */
    @Override
    public void readUnlock(byte[] data) {
        synchronized (mReadLock) {
            if (mReadData == null) {
                mReadData = data;
            } else if (data != null) {
                byte[] merged = new byte[mReadData.length + data.length];
                System.arraycopy(mReadData, 0, merged, 0, mReadData.length);
                System.arraycopy(data, 0, merged, mReadData.length, data.length);
                mReadData = merged;
            }
        }
        mReadSemaphore.release();
    }

    /**
     * Asks the current state's findChannel() for the characteristic's number, and returns 0 when
     * no state is registered under mState.
     */
    @Override
    public int getHandlerNum(BluetoothGattCharacteristic characteristic) {
        StateObject state = mStates.get(mState);
        if (state != null) {
            return state.findChannel(characteristic);
        }

        return 0;
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Two uppercase hex digits per byte, high nibble first, so {0x3F, 0x0A} gives "3F0A". Only the
     * first length bytes are read; if length exceeds the array, the remaining chars stay zero
     * characters.
     */
    private static String bytesToHex(byte[] bytes, int length) {
        char[] hexChars = new char[length * 2];
        int v;
        for (int j = 0; j < bytes.length && j < length; j++) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Payload of an eventWriteInternal message: the characteristic key in mChannels and the bytes
     * to write.
     */
    static class SendEvent {

        String channel;
        byte[] data;

        SendEvent(String channel, byte[] data) {
            this.channel = channel;
            this.data = data;
        }

    }

    /**
     * Runs on the service thread for each internal write. Does nothing when no channels are known;
     * otherwise it pauses about 100 ms before every write, which spaces consecutive writes apart.
     * writeCharacteristic only starts the write, and completion arrives later through the GATT
     * callback.
     */
    private synchronized void setCharacteristicValueInt(String channelID, byte[] message) {

        if (mChannels == null || mChannels.isEmpty()) return;
        Thread.yield();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        BluetoothGattCharacteristic characteristic = mChannels.get(channelID);

        characteristic.setValue(message);
        Logger.log(LogLevel.LOG_TRACE, "Write characteristic Handler " + getHandlerNum(characteristic) + " : " + "<" + bytesToHex(message, message.length) + ">");

        getGatt().writeCharacteristic(characteristic);
    }
}
