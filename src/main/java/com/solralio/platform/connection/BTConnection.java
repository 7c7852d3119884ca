/*
 * Manages a classic Bluetooth link on Android in which this phone listens as an RFCOMM server and
 * the chosen paired device connects in. discover reports paired devices, starts a scan and
 * registers BluetoothSetupListener, whose broadcasts drive selectDevice through pairing to a
 * CONNECTED report. connect then checks the saved address, waits in openServerSocket for that
 * device, takes the socket streams and registers ConnectionMonitor, which calls disconnect when
 * the OS reports the link dropped. read and write use the socket left by connect. _lock guards the
 * socket fields in openServerSocket, disconnect and read, so disconnect can end a blocked accept
 * or a polling read from another thread.
 */
package com.solralio.platform.connection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solralio.payment_sdk.ConnectionStatus;
import com.solralio.payment_sdk.PaymentSdkBase;
import com.solralio.platform.LogLevel;
import com.solralio.platform.connection.ble.StateObject;
import com.solralio.platform.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Selection state passes through the parent's setDevice/getDevice, which selectDevice, connect,
 * disconnect and both receivers share.
 */
public class BTConnection extends AndroidConnection<BluetoothDevice> {

    // =============================================================================================
    // Attributes
    // =============================================================================================
    protected InputStream _inputStream;                 // Data input stream.
    protected OutputStream _outputStream;               // Data output stream.
    protected BluetoothSocket _socket;                  // open socket
    /**
     * Published so disconnect can close it from another thread; openServerSocket re-reads this
     * field on every accept pass, so closing and clearing it ends the wait.
     */
    protected BluetoothServerSocket _serverSocket;      // pending server socket
    /**
     * Held briefly around server socket setup and teardown, for all of disconnect, and in read
     * except during each 10 ms sleep, which lets disconnect run between polls.
     */
    protected Lock _lock = new ReentrantLock();         // lock to guard public methods

    // monitors the active and pending connections
    private ConnectionMonitor mConnectionMonitor;
    // listens to system messages about Bluetooth pairings and scanning
    private BluetoothSetupListener mSetupListener;
    /**
     * Set by the Context constructor or replaced by discover; cancelDiscovery unregisters the
     * setup listener with it, so it must be the context the listener was registered on.
     */
    private Context mContext;
    // accept timeout in seconds for openServerSocket(); zero or less waits without limit
    private int mAcceptTimeoutSeconds;

    // =============================================================================================
    // Constructor
    // =============================================================================================
    public BTConnection(long mKeepTryingTimeout) {
        // mContext stays null on this path until discover stores one.
        super(mKeepTryingTimeout);
    }

    public BTConnection(Context context) {
        // Uses the parent's no-argument constructor, so the keep-trying timeout is left at the
        // parent's default.
        this.mContext = context;
    }

    // =============================================================================================
    // Overrides from AndroidConnection
    // =============================================================================================
    @Override
    public void requestPermission(Fragment fragment, int requestResultCode) {
        Logger.log(LogLevel.LOG_DEBUG, "requestPermission");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Three outcomes: no adapter gives the fragment RESULT_CANCELED at once; a disabled
        // adapter opens the system enable prompt; an enabled one calls nothing, so the fragment
        // gets no result at all.
        if (adapter == null) {
            // Bluetooth is not available...
            fragment.onActivityResult(requestResultCode, Activity.RESULT_CANCELED, null);
        } else if (!adapter.isEnabled()) {
            // Bluetooth is disabled so let the user know we need it.
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The outcome comes back through the fragment's onActivityResult with the same
            // requestResultCode.
            fragment.startActivityForResult(intent, requestResultCode);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void discover(Context context, Callback<BluetoothDevice> callback) {
        Logger.log(LogLevel.LOG_DEBUG, "discover");

        // The parent's discover runs before the permission check, so it runs even when permission
        // is missing.
        super.discover(context, callback);

        // Only coarse location is checked; without it, or with a null context, the callback gets
        // an empty status set and a null device and no receiver is registered.
        if (!hasPermission(context)) {
            callback.connectionChanged(EnumSet.noneOf(ConnectionStatus.class), null);
            return;
        }

        // The listener is created once and reused across discover calls until cancelDiscovery
        // drops it.
        if (mSetupListener == null)
            mSetupListener = new BluetoothSetupListener();

        // Stored before registering so cancelDiscovery later unregisters on the same context.
        mContext = context;
        mSetupListener.register(context);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {

            // Paired devices are reported at once, before any scan result arrives.
            for(BluetoothDevice device: adapter.getBondedDevices())
                notifyDeviceFound(device);

            // Skipping startDiscovery while a scan runs keeps a repeat call from restarting it.
            if(!adapter.isDiscovering()) {
                // Start discovery so the setup listener receives scan mode and device events.
                adapter.startDiscovery();
            }

        } else
            Logger.log(LogLevel.LOG_WARN, "Unable to locate a bluetooth adapter for discovery.");
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void cancelDiscovery() {
        Logger.log(LogLevel.LOG_DEBUG, "cancelDiscovery");

        // disconnect the setup listener
        if (mSetupListener != null) {
            // Dropping the listener makes the next discover build and register a new one; the scan
            // is cancelled only if one is running.
            mSetupListener.unregister(mContext);
            mSetupListener = null;
        }

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if(adapter != null) {
            if (adapter.isDiscovering()) adapter.cancelDiscovery();
        }
    }

    @SuppressLint("MissingPermission")
    public void selectDevice(String address) {

        // Resolves the address through the adapter and delegates; every failure here is only
        // logged, and the callback is not told.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            final BluetoothDevice device = adapter.getRemoteDevice(address);
            if(device != null)
                selectDevice(device);
            else
                Logger.log(LogLevel.LOG_ERROR, "Unable to load device with address " + address);
        } else
            Logger.log(LogLevel.LOG_ERROR,
                    "Unable to get bluetooth adapter for device " + address);
    }

    /**
     * Branches on bond state: paired stops discovery and reports CONNECTED, bonding waits for the
     * bond broadcast, and unpaired starts createBond. When that bond completes, the setup listener
     * calls this method again and the paired branch runs.
     */
    public void selectDevice(BluetoothDevice device) {
        Logger.log(LogLevel.LOG_DEBUG, "Selecting device " + describeDevice(device));
        setDevice(device);

        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // cancelDiscovery also unregisters the setup listener, so after a paired selection no
            // further scan or bond broadcasts reach it until discover is called again.
            cancelDiscovery();
            setDevice(device);
            notifyConnectionChanged(EnumSet.of(ConnectionStatus.CONNECTED), device);
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
            Logger.log(LogLevel.LOG_DEBUG, "Waiting for device to finish bonding. " + describeDevice(device));
        } else {

            // NOTE: When the device bond state changes, the broadcast receiver handles notifying
            //       the callback and resetting the selected device.

            if(!device.createBond()) {
                // A false return from createBond is reported at once as UNKNOWN_ERROR for this
                // device.
                Logger.log(LogLevel.LOG_ERROR, "Unable to create bond with device " + describeDevice(device));
                notifyConnectionChanged(EnumSet.of(ConnectionStatus.UNKNOWN_ERROR), device);
            }
        }
    }

    // =============================================================================================
    // Overrides from ConnectionBL
    // =============================================================================================
    @Override
    public boolean validateConnectionParams(HashMap<String, String> params) {

        Logger.log(LogLevel.LOG_TRACE, "BTConnection.validateConnectionParams()");

        // Any map passes, even one without an address; the address is checked only in connect.
        setError(ConnectionError.CE_SUCCESS);

        return true;
    }

    @SuppressLint("MissingPermission")
    @Override
    public boolean connect(HashMap<String, String> params, int connectionTimeoutSeconds) {

        // Only this key is read; the other entries and connectionTimeoutSeconds's use are below.
        String deviceAddress = params.get("DEVICE_ADDRESS_KEY");
        Logger.log(LogLevel.LOG_DEBUG, "BTConnection.connect() " + deviceAddress);

        // Validate the address - hopefully we have the correct one.
        if (deviceAddress == null || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            // A missing address, or one checkBluetoothAddress rejects such as lowercase hex, fails
            // here before the adapter is touched.
            setError(ConnectionError.CE_DEVICE_NOT_FOUND);
            return false;
        }

        // Get the bluetooth adapter.
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Look up the saved device; it must still be bonded.
        final BluetoothDevice device = adapter.getRemoteDevice(deviceAddress);

        // Unlike selectDevice, connect does not start pairing; an unpaired device is refused with
        // CE_DEVICE_NOT_FOUND.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            Logger.log(LogLevel.LOG_WARN, "Saved device is no longer paired/bonded. " + describeDevice(device));
            setError(ConnectionError.CE_DEVICE_NOT_FOUND);
            return false;
        }

        // The whole accept wait happens on the calling thread before this returns.
        // connectionTimeoutSeconds bounds each accept wait when it is positive.
        mAcceptTimeoutSeconds = connectionTimeoutSeconds;
        // Blocks until the target device connects in, an accept times out or fails, or disconnect
        // closes the server socket.
        _socket = openServerSocket(adapter, device);
        if (_socket == null) {
            // Overwrites the CE_FAIL that openServerSocket may have set, so callers see CE_UNKNOWN
            // for every null socket.
            setError(ConnectionError.CE_UNKNOWN);
            return false;
        }

        // The device is recorded only once a socket to it exists.
        setDevice(device);

        try {
            _outputStream = _socket.getOutputStream();
            _inputStream = _socket.getInputStream();
        } catch (IOException e) {
            Logger.log(LogLevel.LOG_ERROR, "Failed with exception: " + e.getMessage());
            _socket = null;
            _outputStream = null;
            _inputStream = null;
            mConnectionMonitor = null;
            setError(ConnectionError.CE_IO_FAIL);
            return false;
        }

        Logger.log(LogLevel.LOG_INFO, "Socket connection open.");

        // Wait three seconds before reporting the connection.
        {
            // Three one-second sleeps on the calling thread. Until mConnectionMonitor is set
            // below, read fails its monitor check and returns 0 with CE_IO_FAIL, while write
            // already works.
            int delaySeconds = 3;
            while (delaySeconds > 0) {
                Thread.yield();     // Be polite...
                SystemClock.sleep(1000);
                --delaySeconds;
            }
        }

        Logger.log(LogLevel.LOG_INFO, "Bluetooth device connected.");
        setError(ConnectionError.CE_SUCCESS);
        // connect sets status 1 here and disconnect sets 0.
        setStatus(1);

        // Registered on the SDK context rather than mContext; disconnect unregisters with the same
        // SDK context.
        mConnectionMonitor = new ConnectionMonitor();
        mConnectionMonitor.register(PaymentSdkBase.getContext());

        return true;
    }

    @SuppressLint("MissingPermission")
    protected BluetoothSocket openServerSocket(BluetoothAdapter adapter, BluetoothDevice targetDevice) {

        Logger.log(LogLevel.LOG_TRACE, "BTConnection.openServerSocket()");

        // The remote device must connect to this service UUID for accept to return its socket.
        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        BluetoothServerSocket serverSocket = null;
        BluetoothSocket btSocket = null;

        try {
            // The lock covers only creation of the server socket, not the accept wait, so
            // disconnect can take it and close the socket while accept blocks.
            _lock.lock();
            serverSocket = adapter.listenUsingRfcommWithServiceRecord("BluetoothInsecure", uuid);
            _serverSocket = serverSocket;
        } catch (IOException e) {
            Logger.log(LogLevel.LOG_ERROR, "IOException when trying to create BTConnectionServer socket: " + e.getMessage());
            setError(ConnectionError.CE_FAIL);
            _serverSocket = null;
            return null;
        } finally {
            _lock.unlock();
        }

        // Now that we have a server socket, open a Bluetooth stream.
        // NOTE: Other devices may connect to this server socket, so we confirm the device is the
        // one we want. The loop stops once the server socket has been cleared.
        for (BluetoothDevice device = null; device == null && (serverSocket = _serverSocket) != null;) {
            BluetoothDevice remote = null;
            try {
                // accept() blocks until a connection arrives, the accept timeout (when positive)
                // expires, or the server socket is closed.
                btSocket = mAcceptTimeoutSeconds > 0
                        ? serverSocket.accept(mAcceptTimeoutSeconds * 1000)
                        : serverSocket.accept();        // Block until connection.

                remote = btSocket.getRemoteDevice();    // Be prepared to reject this device.

                String remoteLabel = describeDevice(remote);
                Logger.log(LogLevel.LOG_TRACE, "BTConnection.openServerSocket() socket accepted by " + remoteLabel);

                // BluetoothDevice.equals compares hardware addresses, so any other device is
                // closed and the wait continues.
                if (!targetDevice.equals(remote)) {
                    Logger.log(LogLevel.LOG_WARN, "BTConnection.openServerSocket() rejecting device " + remoteLabel);
                    btSocket.close();
                } else
                    device = remote;    // Really breaks out of the loop.

            } catch (IOException e) {
                // With remote set, the exception came while closing a rejected socket, so it is
                // logged and accepting continues; with remote null, accept itself failed, timed
                // out or was closed, so the method gives up with CE_FAIL.
                if (remote != null) {
                    Logger.log(LogLevel.LOG_ERROR, String.format("IOException when rejecting Bluetooth connection from device %s. %s", describeDevice(remote), e.getMessage()));
                } else {
                    Logger.log(LogLevel.LOG_ERROR, "IOException when accepting Bluetooth connections: " + e.getMessage());
                    setError(ConnectionError.CE_FAIL);
                    btSocket = null;
                    break;      // Really breaks out of the loop.
                }
            }
        }

        // Runs after every loop exit, so no more incoming connections are taken; the accepted
        // target socket in btSocket stays open.
        try {
            _lock.lock();
            if (_serverSocket != null)
                _serverSocket.close();
            _serverSocket = null;
        } catch (IOException e) {
            Logger.log(LogLevel.LOG_ERROR, "IOException when closing the Bluetooth server socket: " + e.getMessage());
        } finally {
            _lock.unlock();
        }

        // Either the target device's open socket or null.
        return btSocket;
    }

    @Override
    public void disconnect() {
        Logger.log(LogLevel.LOG_TRACE, "BTConnection.disconnect()");
        // Resetting to success first means a CE_IO_FAIL after this call comes only from closing.
        setError(ConnectionError.CE_SUCCESS);

        _lock.lock();

        if (mConnectionMonitor != null) {
            // The monitor is unregistered before the socket closes, so the ACL disconnect that
            // closing may cause does not call disconnect again.
            mConnectionMonitor.unregister(PaymentSdkBase.getContext());
        }

        // Streams and socket are closed only while the socket reports connected; otherwise the
        // fields are simply cleared below.
        if(_socket != null && _socket.isConnected())
        {
            try {
                // Close Bluetooth stream.
                if(_inputStream != null && _socket.isConnected())
                    _inputStream.close();

                if(_outputStream != null && _socket.isConnected())
                    _outputStream.close();

                if(_socket != null && _socket.isConnected() ) {
                    _socket.close();
                    Logger.log(LogLevel.LOG_WARN, "NAR - NULL  socket: ");

                }
            } catch (IOException e) {
                setError(ConnectionError.CE_IO_FAIL);
                Logger.log(LogLevel.LOG_WARN, "IOException occurred when closing BTConnection socket: " + e.getMessage());
            }
        }

        // Closing the server socket makes a blocked accept in openServerSocket on another thread
        // throw, which ends its loop with a null socket.
        if(_serverSocket != null)
        {
            try {
                _serverSocket.close();
                _serverSocket = null;
            } catch (IOException e) {
                setError(ConnectionError.CE_IO_FAIL);
                Logger.log(LogLevel.LOG_WARN, "IOException occurred when closing BTConnection server socket: " + e.getMessage());
            }
        }

        // Fields are cleared even when a close above threw, so every later read or write fails its
        // null check.
        setDevice(null);
        _socket = null;
        _outputStream = null;
        _inputStream = null;
        mConnectionMonitor = null;

        _lock.unlock();

        // Status is set after the lock is released.
        setStatus(0);
    }

    @Override
    public int write(byte[] buf) {

        Logger.log(LogLevel.LOG_TRACE, "BTConnection.write()");
        int writtenBytesCount = 0;

        // Needs only a connected socket; unlike read, it takes no lock and does not require the
        // connection monitor.
        if(_socket != null && _socket.isConnected()) {

            try {
                Logger.log(LogLevel.LOG_DEBUG, "Write to output  " + buf.length );
                // The whole buffer goes out in one call; an empty buffer writes nothing, still
                // sets CE_SUCCESS and returns 0.
                _outputStream.write(buf, 0, buf.length);
                writtenBytesCount = buf.length;
                setError(ConnectionError.CE_SUCCESS);

                // Debugging purposes only
                Logger.log(LogLevel.LOG_DEBUG, "Wrote: " + StateObject.bytesToHex(buf, buf.length));
                return writtenBytesCount;

            } catch (IOException e) {
                Logger.log(LogLevel.LOG_ERROR, "IOException occurred when writing to BTConnection socket: " + e.getMessage());
            }
        }

        // Return 0 bytes written and CE_IO_FAIL in case of any error
        setError(ConnectionError.CE_IO_FAIL);
        // Any failure returns 0 with CE_IO_FAIL.
        return 0;
    }

    @Override
    public int read(byte[] buf, int timeout) {

        _lock.lock();

        Logger.log(LogLevel.LOG_TRACE,"BTConnection.read() with timeout:"+timeout);

        // The monitor check means read works only after connect has fully returned true and before
        // disconnect.
        if(_socket != null && _socket.isConnected()&& mConnectionMonitor != null) {

            try {

                if(_inputStream != null && _socket != null) {
                    int available = 0;
                    // Polls available() until data arrives. A positive timeout (ms) bounds the
                    // wait, zero waits without limit, and a negative one does not wait.
                    long deadline = SystemClock.uptimeMillis() + timeout;
                    // Example: timeout 500 sets a deadline 500 ms ahead; empty polls sleep about
                    // 10 ms each, around 50 polls, then return 0 with CE_TIMEOUT. A timeout of -1
                    // puts the deadline in the past, so the first empty poll returns.
                    while (available == 0&& _socket !=null) {
                        available = _inputStream.available();
                        // An empty poll past the deadline returns CE_TIMEOUT.
                        if (available > 0) {
                            break;
                        } else if (0 == timeout || SystemClock.uptimeMillis() < deadline) {
                            // Releasing the lock around the sleep lets disconnect run; if it
                            // cleared _socket, the loop condition ends the wait and the check
                            // below fails with CE_IO_FAIL.
                            _lock.unlock();
                            SystemClock.sleep(10);   // Be polite.
                            _lock.lock();
                        } else {
                            Logger.log(LogLevel.LOG_ERROR, "Timeout waiting for data on BTConnection socket.");
                            setError(ConnectionError.CE_TIMEOUT);
                            _lock.unlock();
                            return 0;
                        }
                    }
                    Logger.log(LogLevel.LOG_DEBUG, "Data available " + available + " bytes");
                }

                int readBytesCount;

                if(_socket != null && _socket.isConnected() && _inputStream != null) {
                    // Read the available data from the input stream into the buffer
                    readBytesCount = _inputStream.read(buf, 0, buf.length);

                    // End of stream makes read return -1, which takes the failure branch and is
                    // passed back to the caller as -1, not 0; a zero-length buffer returns 0 with
                    // CE_IO_FAIL.
                    if(readBytesCount > 0)
                    {
                        setError(ConnectionError.CE_SUCCESS);
                        String str = StateObject.bytesToHex(buf, readBytesCount);
                        Logger.log(LogLevel.LOG_DEBUG, "Read: " + str);
                    }
                    else
                    {
                        setError(ConnectionError.CE_IO_FAIL);
                        Logger.log(LogLevel.LOG_ERROR, "Read returned 0 bytes.");
                    }

                    // Every return path releases the lock exactly once, including the timeout
                    // return above.
                    _lock.unlock();
                    return readBytesCount;
                }
            } catch (IOException e) {
                Logger.log(LogLevel.LOG_ERROR,"IOException occurred when reading from BTConnection socket: " + e.getMessage());
            }
        }

        // Return 0 bytes read and CE_IO_FAIL in case of any error
        _lock.unlock();
        // Reached on an IOException, a missing socket, stream or monitor, or a socket dropped
        // during the wait; the lock was released just above.
        setError(ConnectionError.CE_IO_FAIL);
        return 0;
    }

    // =============================================================================================
    // Methods from AndroidConnection
    // =============================================================================================

    /**
     * @param  device Read {@link BTConnection#notifyDeviceFound(BluetoothDevice, boolean)}.
     */
    @Override
    protected void notifyDeviceFound(BluetoothDevice device) {

        // Paired-device reports from discover and ACTION_FOUND/ACTION_NAME_CHANGED broadcasts all
        // pass through the null check below.
        notifyDeviceFound(device, true);
    }

    /**
     * Notifies the attached callback of a supplied device if it is not null.
     *
     * @param device           the device to notify the callback of.
     * @param inspectCandidate not used; the callback is notified regardless.
     */
    private void notifyDeviceFound(BluetoothDevice device, boolean inspectCandidate) {

        // A broadcast without a device extra gives null here and is dropped without notice.
        if (device != null) {
            Logger.log(LogLevel.LOG_DEBUG, "Found bluetooth device: " + describeDevice(device));
            super.notifyDeviceFound(device);
        }
    }

    // =============================================================================================
    // Private
    // =============================================================================================
    private boolean hasPermission(Context context) {

        // A null context counts as no permission.
        return context != null
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    // ret true if the device address starts with the recognized prefix
    private boolean hasRecognizedUuid(BluetoothDevice device) {
        // Matches on the start of the address text, case-sensitive; a null address never matches.
        final String ourSpecialUuid = "A4:60:11";
        String deviceAddress = device.getAddress();
        if(deviceAddress != null) {
            return deviceAddress.startsWith(ourSpecialUuid);
        }
        return false;
    }

    private static String describeDevice(BluetoothDevice device) {
        // A device with no name prints as null@address; the device itself must be non-null.
        return String.format("%s@%s", device.getName(), device.getAddress());
    }

    // callback from system messages
    private class BluetoothSetupListener extends BluetoothListener {
         /**
          * Device and adapter actions are registered together so one receiver handles scan
          * results, pairing and adapter scan mode.
          */
         @Override
         String[] getActions() {
            // Listen for stuff that pops up during discovery...
            return new String[]{
                BluetoothDevice.ACTION_FOUND, BluetoothDevice.ACTION_NAME_CHANGED,
                BluetoothDevice.ACTION_UUID, BluetoothDevice.ACTION_BOND_STATE_CHANGED,

                BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.ACTION_SCAN_MODE_CHANGED
            };
        }

        @Override
        void onReceive(Context context, Intent intent, String action, BluetoothDevice device) {
            // The base class only calls this with a non-null action, which the string switch
            // needs.
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                case BluetoothDevice.ACTION_NAME_CHANGED:
                    // A name change reports the same device again, so the callback can see one
                    // device more than once.
                    notifyDeviceFound(device);
                    break;

                case BluetoothDevice.ACTION_UUID:
                    if (device != null) {
                        // The first check selects only a paired, recognized device that is already
                        // selected or when none is. The second check selects a recognized device
                        // under the same match whatever its bond state, which starts pairing for
                        // an unpaired one. A recognized device that differs from the current
                        // selection is only reported as found: with X selected, recognized Y gives
                        // notifyDeviceFound(Y, false).
                        boolean hasRecognizedUuid = hasRecognizedUuid(device);
                        Logger.log(LogLevel.LOG_DEBUG, "device:" + device.getName() + " hasRecognizedUuid:" + hasRecognizedUuid);

                        //Only when bonded, check if it's the same device or null
                        if(device.getBondState() == BluetoothDevice.BOND_BONDED && hasRecognizedUuid && (device.equals(getDevice()) || getDevice() == null)) {
                            selectDevice(device);
                        }

                        Logger.log(LogLevel.LOG_DEBUG, "device:" + device + " getDevice:" + getDevice());
                        // this will not advertise multiple devices
                        if(hasRecognizedUuid && (device.equals(getDevice()) || getDevice() == null))
                            selectDevice(device);
                        else if(hasRecognizedUuid)
                            notifyDeviceFound(device, false);
                    }
                    break;

                // Adapter on/off changes are received but ignored.
                case BluetoothAdapter.ACTION_STATE_CHANGED:

                    break;

                case BluetoothAdapter.ACTION_SCAN_MODE_CHANGED:
                    // Start discovery when the adapter becomes connectable and discoverable.

                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                    // A missing scan-mode extra defaults to SCAN_MODE_NONE, so no scan starts;
                    // only the connectable and discoverable mode starts one, and only when none is
                    // running.
                    if(adapter != null && !adapter.isDiscovering()) {

                        int mode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE
                                , BluetoothAdapter.SCAN_MODE_NONE);

                        if(mode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                            // Kick of discovery.
                            if (!adapter.startDiscovery())
                                Logger.log(LogLevel.LOG_WARN, "Unable to start discovery.");
                            else
                                Logger.log(LogLevel.LOG_WARN, "Starting discovery.");
                        }
                    }
                    break;

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:

                    if(device != null) {
                        // Both states default to BOND_NONE when their extra is missing. Typical
                        // trace after createBond: BONDING reports CONNECTING for the selected
                        // device, then BONDED calls selectDevice, which reports CONNECTED.
                        boolean resetPostUnbond = false;

                        int oldState = intent.getIntExtra(
                                BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                        int newState =  intent.getIntExtra(
                                BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

                        // Compared against the selection before this event changes it.
                        boolean bondStateTargetsCurrentDevice = device.equals(getDevice());

                        if(oldState == BluetoothDevice.BOND_BONDING
                                && newState == BluetoothDevice.BOND_NONE) {

                            // the attempt to bond failed
                            Logger.log(LogLevel.LOG_ERROR, "Bond failed for device " + describeDevice(device));
                            // A failed bond for a device other than the selection is only logged.
                            resetPostUnbond = bondStateTargetsCurrentDevice;
                        }
                        else if (newState == BluetoothDevice.BOND_BONDED) {
                            // the attempt to bond succeeded, so as a safety measure we re-attempt
                            // selection and connection
                            selectDevice(device);
                        }
                        else if(bondStateTargetsCurrentDevice && newState == BluetoothDevice.BOND_BONDING)
                        {
                            // the attempt to bond has just started. Let the callback know so it can
                            // display "Connecting..." or some other message.
                            notifyConnectionChanged(EnumSet.of(ConnectionStatus.CONNECTING), device);
                        }

                        if(resetPostUnbond) {
                            // The current device failed to bond, so clear it and report the error.
                            setDevice(null);
                            // The failed device is still passed, although the selection is now
                            // null.
                            notifyConnectionChanged(EnumSet.of(ConnectionStatus.UNKNOWN_ERROR), device);
                        }
                    }
                    break;
            }
        }
    }

    // callback from system messages
    private class ConnectionMonitor extends BluetoothListener {

        /**
         * These codes stay within this receiver; only the ACL disconnect code leads to any action.
         */
        private static final int FUNCTION_ACL_CONNECT = 0;
        private static final int FUNCTION_ACL_DISCONNECT = 1;
        private static final int FUNCTION_NAME_CHANGED = 2;
        private static final int FUNCTION_BOND_STATE_CHANGED = 3;

        @Override
        String[] getActions() {
            return new String[]{
                    BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED,
                    BluetoothDevice.ACTION_NAME_CHANGED, BluetoothDevice.ACTION_BOND_STATE_CHANGED
            };
        }

        @Override
        void onReceive(Context context, Intent intent, String action, BluetoothDevice device) {
            // Stays -1 for any action outside the four registered ones.
            int functionId = -1;

            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    functionId = FUNCTION_ACL_CONNECT;
                    break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    functionId = FUNCTION_ACL_DISCONNECT;
                    break;

                case BluetoothDevice.ACTION_NAME_CHANGED:
                    functionId = FUNCTION_NAME_CHANGED;
                    break;

                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    functionId = FUNCTION_BOND_STATE_CHANGED;
                    break;
            }

            if (functionId == FUNCTION_ACL_DISCONNECT) {
                // Link break is detected at OS level
                if(BTConnection.this.getDevice() != null) {
                    // Addresses are compared, so only a drop of the selected device calls
                    // disconnect, which also unregisters this monitor.
                    if (device != null && device.getAddress().equals(BTConnection.this
                            .getDevice().getAddress())) {
                        disconnect();
                    }
                }
            }
        }
    }

    /**
     * Filters out null context, intent and action, pulls the device extra and hands both to the
     * subclass; register builds its intent filter from getActions.
     */
    private static abstract class BluetoothListener extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            Logger.log(LogLevel.LOG_DEBUG, "Listener onReceive for intent " + intent);

            if(context != null && intent != null) {
                String action = intent.getAction();
                if(action != null) {
                    // Actions that carry no device, such as adapter-level ones, give null here, so
                    // subclasses check it before use.
                    onReceive(context, intent, action,
                            (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                }
            }
        }

        abstract String[] getActions();
        abstract void onReceive(Context context, Intent intent, String action, BluetoothDevice device);

        /**
         * A null context registers nothing and throws nothing.
         */
        final void register(Context context) {
            if (context != null) {
                IntentFilter intentFilter = new IntentFilter();

                for(String action: this.getActions())
                    intentFilter.addAction(action);

                context.registerReceiver(this, intentFilter);
            }
        }

        /**
         * Android throws IllegalArgumentException when unregistering a receiver that is not
         * registered, so each call must follow a successful register on the same context.
         */
        final void unregister(Context context) {
            if(context != null)
                context.unregisterReceiver(this);
        }
    }
}
