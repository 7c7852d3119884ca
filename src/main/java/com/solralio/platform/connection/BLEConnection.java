/*
 * Implements the connection over Bluetooth Low Energy by delegating to a BLEGattService built from
 * the connection parameters. connect creates and starts the service, waits up to two seconds for
 * it to signal, then connects it and reports status 1. disconnect, disconnected, write and read
 * all use that service, so they require connect to have run first and disconnected not to have
 * cleared it since. A reentrant lock serializes write, disconnect and the status change in
 * disconnected. Every outcome is also reported to native code through setError and setStatus.
 */
package com.solralio.platform.connection;

import com.solralio.platform.LogLevel;
import com.solralio.platform.connection.ble.BLEGattService;
import com.solralio.platform.logger.Logger;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BLEConnection extends BTConnection {
    protected BLEGattService mService;
    /**
     * Shared by write, disconnect and disconnected so a status change cannot interleave with a
     * write in progress.
     */
    protected Lock _lock = new ReentrantLock();

    public BLEConnection(long ptr) {
        super(ptr);
    }

    @Override
    public boolean validateConnectionParams(HashMap<String, String> params) {
        Logger.log(LogLevel.LOG_DEBUG, "BLEConnection validateConnectionParams()");
        // The address key is the only parameter that every path through validation requires.
        String mAddress = params.get("DEVICE_ADDRESS_KEY");

        if(mAddress == null) {
            Logger.log(LogLevel.LOG_ERROR, "No bluetooth name or MAC address provided to connection parameters.");
            setError(ConnectionError.CE_INVALID_PARAMETER);
            return false;
        }

        String channel = params.get("channel");
        // A channel of "2" skips the remaining checks; any other value, or none, requires a
        // service UUID plus characteristic UUIDs under keys "2" through "5".
        if(channel == null || !channel.equalsIgnoreCase("2")) {
            if (params.get("serviceUUID") == null) {
                Logger.log(LogLevel.LOG_ERROR, "No service UUID provided to connection parameters.");
                setError(ConnectionError.CE_INVALID_PARAMETER);
                return false;
            }

            if (params.get("2") == null) {
                Logger.log(LogLevel.LOG_ERROR, "No characteristic UUID for channel 2 provided in connection parameters.");
                setError(ConnectionError.CE_INVALID_PARAMETER);
                return false;
            }

            if (params.get("3") == null) {
                Logger.log(LogLevel.LOG_ERROR, "No characteristic UUID for channel 3 provided in connection parameters.");
                setError(ConnectionError.CE_INVALID_PARAMETER);
                return false;
            }

            if (params.get("4") == null) {
                Logger.log(LogLevel.LOG_ERROR, "No characteristic UUID for channel 4 provided in connection parameters.");
                setError(ConnectionError.CE_INVALID_PARAMETER);
                return false;
            }

            if (params.get("5") == null) {
                Logger.log(LogLevel.LOG_ERROR, "No characteristic UUID for channel 5 provided in connection parameters.");
                setError(ConnectionError.CE_INVALID_PARAMETER);
                return false;
            }
        }

        Logger.log(LogLevel.LOG_INFO, "BLEConnection connection parameters are valid.");
        // Passing validation also clears any earlier error reported to native code.
        setError(ConnectionError.CE_SUCCESS);
        return true;
    }

    @Override
    public boolean connect(HashMap<String, String> params, int preferredLayer) {
        Logger.log(LogLevel.LOG_DEBUG, "BLEConnection connect()");
        String mAddress = params.get("DEVICE_ADDRESS_KEY");

        mService = new BLEGattService(params);
        mService.setBLEConnection(this);
        // Waiting on the service's monitor expects the started service to notify it; the
        // two-second limit lets connect continue without that signal, and an interrupt is only
        // logged.
        synchronized (mService) {
            mService.start();
            try {
                mService.wait(2000);
            }
            catch (InterruptedException e) {
                Logger.log(LogLevel.LOG_ERROR, "BLEConnection failed to wait for the BLEGattService to start.");
            }
        }

        mService.connect(preferredLayer);
        // Success is judged only by the service's state after its connect call returns.
        if(mService.isConnected()) {
            Logger.log(LogLevel.LOG_TRACE, "Connected to " + mAddress);
            setError(ConnectionError.CE_SUCCESS);
            setStatus(1);
            return true;
        }

        Logger.log(LogLevel.LOG_ERROR, "Failed to connect after iterating all bonded devices, please check your DisplayNameSubStr or Address and make sure it matches a bonded device.");
        setError(ConnectionError.CE_DEVICE_NOT_FOUND);
        return false;
    }

    @Override
    public void disconnect() {
        Logger.log(LogLevel.LOG_TRACE, "BLEConnection.disconnect()");
        _lock.lock();
        try {
            // The error is reset first so that a successful service disconnect leaves CE_SUCCESS
            // reported alongside status 0.
            setError(ConnectionError.CE_SUCCESS);

            ConnectionError rc =  mService.disconnect();
            if(rc == ConnectionError.CE_SUCCESS) {
                setStatus(0);
            }
            else {
                setError(rc);
            }
        }
        finally {
            _lock.unlock();
        }
    }

    /**
     * Sets status 0 and drops the service reference, so any later write, read or disconnect needs
     * a new connect first.
     */
    public void disconnected() {
        Logger.log(LogLevel.LOG_TRACE, "BLEConnection.disconnected()");
        _lock.lock();
        setStatus(0);
        _lock.unlock();
        mService = null;
    }

    @Override
    public int write(byte[] data) {
        _lock.lock();
        try {
            Logger.log(LogLevel.LOG_TRACE, "BLEConnection.write()");
            int byteCount = mService.write(data);
            // A short write, such as 10 of 20 bytes, is reported as CE_TIMEOUT while the partial
            // count is still returned.
            if(byteCount == data.length)  {
                setError(ConnectionError.CE_SUCCESS);
            }
            else {
                setError(ConnectionError.CE_TIMEOUT);
            }
            return byteCount;
        }
        finally {
            _lock.unlock();
        }
    }

    @Override
    public int read(byte[] data, int timeout) {
        Logger.log(LogLevel.LOG_TRACE, "BLEConnection.read()");
        int byteCount = mService.read(data, timeout);
        // Zero bytes counts as a timeout; any nonzero count, including a negative one, reports
        // success.
        if(byteCount != 0)  {
            setError(ConnectionError.CE_SUCCESS);
        }
        else {
            Logger.log(LogLevel.LOG_ERROR, "BLEConnection.read() timed out");
            setError(ConnectionError.CE_TIMEOUT);
        }
        return byteCount;
    }
}
