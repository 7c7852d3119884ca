/*
 * Base for device connections of any device type T. It mirrors status and error codes to native
 * code through a stored pointer, and forwards discovery events to a callback supplied by the
 * caller. Subclasses implement validation, connect, disconnect, write and read, and report
 * outcomes through setStatus and setError. Those two call the native methods only when the pointer
 * is nonzero and log a warning otherwise. Until discover stores a callback, notifyDeviceFound and
 * notifyConnectionChanged drop every event.
 */
package com.solralio.platform.connection;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.solralio.payment_sdk.ConnectionStatus;
import com.solralio.platform.LogLevel;
import com.solralio.platform.logger.Logger;

import java.util.EnumSet;
import java.util.HashMap;

abstract public class AndroidConnection<T>{

    private Callback<T> mCallback;
    private int mStatus;
    private T mDevice;

    /**
     * Handle passed back to the native methods; zero, as the no-argument constructor leaves it,
     * means no handle is set.
     */
    private long mCppPointer;

    protected native void nativeSetStatus(int status, long cppPointer);
    protected native void nativeSetError(int error, long cppPointer);

    public interface Callback<T> {
        void deviceFound(T device);
        void connectionChanged(EnumSet<ConnectionStatus> statuses, T device);
    }

    public AndroidConnection() {
    }

    public AndroidConnection(long ptr) {
        this.mCppPointer = ptr;
    }

    // Stores the callback that receives found devices and connection changes
    public void discover(Context context, Callback<T> callback) {
        mCallback = callback;
    }

    public void cancelDiscovery() {
    }

    public void requestPermission(Fragment fragment, int requestResultCode) {
    }

    public abstract boolean validateConnectionParams(HashMap<String, String> params);

    public abstract boolean connect(HashMap<String, String> params, int timeout);

    public abstract void disconnect();

    public abstract int write(byte[] data);

    public abstract int read(byte[] data, int timeout);

    protected T getDevice() {
        return mDevice;
    }

    protected void setDevice(T device) {
        mDevice = device;
    }

    protected void setStatus(int status) {
        // Only a changed status is logged and sent to native code, so repeating the same value
        // does nothing.
        if (mStatus != status) {
            Logger.log(LogLevel.LOG_TRACE, "status changed to: " + status);
            mStatus = status;

            if(mCppPointer != 0) {
                nativeSetStatus(status,mCppPointer);
            }
            else {
                Logger.log(LogLevel.LOG_WARN, "Android Connection missing native pointer value");
            }
        }
    }

    protected void setError(ConnectionError error) {
        if(mCppPointer != 0) {
            // The enum ordinal is sent, so native code depends on the declaration order of
            // ConnectionError constants.
            nativeSetError(error.ordinal(),mCppPointer);
        }
        else {
            Logger.log(LogLevel.LOG_WARN, "Android Connection missing native pointer value");
        }
    }

    protected void notifyDeviceFound(T device) {
        if (mCallback != null){
            mCallback.deviceFound(device);
        }
    }

    protected void notifyConnectionChanged(EnumSet<ConnectionStatus> statuses, T device) {
        if (mCallback != null){
            mCallback.connectionChanged(statuses, device);
        }
    }
}
