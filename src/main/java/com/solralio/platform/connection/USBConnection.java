/*
 * Opens and runs a serial link over USB to a device picked by vendor ID 0x11CA. connect() parses
 * optional line settings and finds the first matching device. It registers a CDC ACM driver for
 * that device's product ID and takes the first port found. When needed it asks for USB permission
 * and waits on _permitSemaphore until UsbReceiver reports the answer, then opens the port through
 * openConnection(). write() and read() go straight to that port and disconnect() closes it; each
 * outcome is recorded with setError(), and setStatus() is 1 after a successful connect and 0 after
 * disconnect.
 */
package com.solralio.platform.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.solralio.payment_sdk.PaymentSdkBase;
import com.solralio.platform.LogLevel;
import com.solralio.platform.connection.ble.StateObject;
import com.solralio.platform.logger.Logger;
import com.solralio.platform.usbserial.driver.CdcAcmSerialDriver;
import com.solralio.platform.usbserial.driver.ProbeTable;
import com.solralio.platform.usbserial.driver.UsbSerialDriver;
import com.solralio.platform.usbserial.driver.UsbSerialPort;
import com.solralio.platform.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Connection via USB
 */
public class USBConnection extends AndroidConnection<UsbDevice> {

    /**
     * Starts with no permits; connect() blocks on it while the permission request is open, and
     * UsbReceiver releases one permit per permission broadcast, whether the request was granted or
     * denied.
     */
    Semaphore _permitSemaphore = new Semaphore(0);
    private PendingIntent _permissionIntent;
    private static final String ACTION_USB_PERMISSION = "com.solralio.platform.connection.USB_PERMISSION";
    protected UsbManager _usbManager;
    /**
     * Port chosen by connect(); null until a connect finds one and again after disconnect() or a
     * failed openConnection(), and read() and write() use it without a null check.
     */
    protected UsbSerialPort _port;
    /**
     * Line settings handed to setParameters() in openConnection(); the defaults are 115200 baud, 8
     * data bits, parity 0 and 1 stop bit, and each connect can override them through
     * parseConnectionParams().
     */
    private int _baudRate = 115200;
    private int _dataBits = 8;
    private int _parity = 0;
    private int _stopBits = 1;

    public USBConnection (long id) {
        super(id);
    }

    public USBConnection () {
        super();
    }

    @Override
    public void discover(Context ctx, Callback<UsbDevice> callback) {
        super.discover(ctx, callback);
        // Reports the attached terminals, found by vendor ID as in connect()
        UsbManager usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        if (usbManager != null) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (device.getVendorId() == 0x11CA) {
                    notifyDeviceFound(device);
                }
            }
        }
    }

    /**
     * Accepts any map that holds a "type" entry, whatever its value; the serial keys read by
     * connect() are not checked here. Records CE_INVALID_PARAMETER or CE_SUCCESS to match the
     * result.
     */
    public boolean validateConnectionParams(HashMap<String, String> params) {
        Logger.log(LogLevel.LOG_TRACE, "UsbConnection.validateConnectionParams()");
        if (params.get("type") == null) {
            Logger.log(LogLevel.LOG_ERROR, "Not valid connection parameters.");
            setError(ConnectionError.CE_INVALID_PARAMETER);
            return false;
        }
        Logger.log(LogLevel.LOG_INFO, "Usb connection parameters are valid.");
        setError(ConnectionError.CE_SUCCESS);
        return true;
    }

    /**
     * Reads the keys one at a time in the order below and stops at the first value
     * Integer.parseInt rejects, so keys already parsed keep their new values and the rest keep
     * what the fields held before. For example {BaudRate=9600, StopBits=x} sets 9600 baud and
     * leaves stop bits, parity and data bits as they were. Because these are fields, settings from
     * an earlier connect carry over to a later one that omits them.
     */
    private void parseConnectionParams(HashMap<String, String> params) {
        try {
            if (params.containsKey("BaudRate")) {
                _baudRate = Integer.parseInt(params.get("BaudRate"));
            }
            if (params.containsKey("StopBits")) {
                _stopBits = Integer.parseInt(params.get("StopBits"));
            }
            if (params.containsKey("Parity")) {
                _parity = Integer.parseInt(params.get("Parity"));
            }
            if (params.containsKey("DataBits")) {
                _dataBits = Integer.parseInt(params.get("DataBits"));
            }
        } catch (Exception ex) {
            //use defaults
        }
    }

    /**
     * Returns true only when a port was found, permission is held and the port opened with the
     * current settings; every failure path sets an error and returns false. timeoutMillis bounds
     * only the wait for the permission answer.
     */
    public boolean connect(HashMap<String, String> connectionParameters, int timeoutMillis) {
        Logger.log(LogLevel.LOG_TRACE, "UsbConnection.connect()");
        boolean result = false;
        parseConnectionParams(connectionParameters);
        String vendorName = connectionParameters.get("device");
        // Cleared first so a failed lookup below leads to the "Port is NULL" branch instead of
        // reusing an earlier port.
        _port = null;
        // Find all available drivers from connected devices
        _usbManager = (UsbManager) PaymentSdkBase.getContext().getSystemService((Context.USB_SERVICE));
        if (_usbManager != null) {

            int deviceId = -1;
            int vendor = 0x11CA;// 4554
            ProbeTable customTable = new ProbeTable();
            HashMap<String, UsbDevice> map = _usbManager.getDeviceList();
            Set<String> keys = map.keySet();
            // Takes the product ID of the first device, in map iteration order, whose vendor ID
            // matches; further matching devices are ignored.
            for (String key : keys) {
                UsbDevice device = map.get(key);
                if (device.getVendorId() == vendor) {
                    deviceId = device.getProductId();
                    break;
                }
            }
            if (deviceId == -1) {
                Logger.log(LogLevel.LOG_ERROR, "No device Solralio device found.");
                setError(ConnectionError.CE_DEVICE_NOT_FOUND);
                return false;
            }
            // cdc_acm
            customTable.addProduct(vendor, deviceId, CdcAcmSerialDriver.class);

            UsbSerialProber prober = new UsbSerialProber(customTable);
            List<UsbSerialDriver> availableDrivers = prober.findAllDrivers(_usbManager);
            Logger.log(LogLevel.LOG_DEBUG, "Find drivers " + availableDrivers.toString());

            //Check for port
            List<UsbSerialPort> ports = new ArrayList<UsbSerialPort>();
            for (UsbSerialDriver driver : availableDrivers) {
                ports.addAll(driver.getPorts());
            }
            // When several ports are found only the first is used.
            if (!ports.isEmpty()) {
                _port = ports.get(0);
                Logger.log(LogLevel.LOG_DEBUG, "Find port " + _port.toString());
            } else {
                Logger.log(LogLevel.LOG_ERROR, "No port");
            }
        } else {
            Logger.log(LogLevel.LOG_ERROR, "usbManager not initialized.");
        }

        // Open connection
        if (_port != null) {
            final UsbSerialDriver driver = _port.getDriver();
            setDevice(driver.getDevice());
            // The permission request runs only when the device is not yet allowed; otherwise the
            // code goes straight to opening the port.
            if (!_usbManager.hasPermission(getDevice())) {
                // creating a new receiver
                final UsbReceiver mUsbReceiver = new UsbReceiver();
                // The broadcast is delivered to the receiver registered below; request code 0 is
                // passed as is, and the intent is mutable where required so the result can be filled in.
                _permissionIntent = PendingIntent.getBroadcast(PaymentSdkBase.getContext(), 0, new Intent(
                        ACTION_USB_PERMISSION).setPackage(PaymentSdkBase.getContext().getPackageName()),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                // The receiver runs on its own looper thread, so its callback can release the
                // semaphore while this thread is blocked in tryAcquire below.
                final HandlerThread handlerThread = new HandlerThread("USBPermissionThread");
                handlerThread.start();
                final Looper looper = handlerThread.getLooper();
                final Handler handler = new Handler(looper);
                PaymentSdkBase.getContext().registerReceiver(mUsbReceiver, filter, null, handler);
                // A zero or negative timeout becomes 1,000,000 ms, about 16.7 minutes, rather than
                // an unbounded wait.
                if (timeoutMillis <=0 ) {
                    timeoutMillis = 1000000;
                }
                // Requested only after the receiver is registered, so the answer broadcast cannot
                // arrive before anything listens for it.
                _usbManager.requestPermission(getDevice(), _permissionIntent);

                // waiting for permission to be granted
                try {
                    // On timeout the receiver is unregistered before returning false with
                    // CE_TIMEOUT. An interrupt is only logged, and control falls through to the
                    // permission check below.
                    if (!_permitSemaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
                        Logger.log(LogLevel.LOG_ERROR, "usbManager request Permission timeout.");
                        setError(ConnectionError.CE_TIMEOUT);
                        PaymentSdkBase.getContext().unregisterReceiver(mUsbReceiver);
                        return false;
                    }
                } catch (InterruptedException e) {
                    Logger.log(LogLevel.LOG_ERROR, "usbManager request Permission exeption. "+e.getMessage());
                    e.printStackTrace();
                }

                PaymentSdkBase.getContext().unregisterReceiver(mUsbReceiver);
            }
            /* Open connection to port */
            if (_usbManager.hasPermission(getDevice())) {
                result = openConnection();
                Logger.log(LogLevel.LOG_TRACE, "device.getVendorId()" + getDevice().getVendorId());
                Logger.log(LogLevel.LOG_TRACE, "device.getProductId()" + getDevice().getProductId());

                Logger.log(LogLevel.LOG_TRACE, "driverClassName   " + driver.getClass().getSimpleName());
            } else {
                Logger.log(LogLevel.LOG_ERROR, "Permission not granted for USB device.");
                setError(ConnectionError.CE_DEVICE_NOT_FOUND);
            }
        } else {
            Logger.log(LogLevel.LOG_ERROR, "Port is NULL.");
            setError(ConnectionError.CE_DEVICE_NOT_FOUND);
        }
        // Only success touches the status here; failures keep whatever status was set before.
        if (result) {
            setError(ConnectionError.CE_SUCCESS);
            setStatus(1);
        }
        return result;
    }

    /**
     * Uses the _usbManager and _port set by connect(), so it must run after connect() has picked a
     * port. Any IOException while opening or configuring closes the port, clears it and reports
     * CE_DEVICE_NOT_FOUND.
     */
    public boolean openConnection() {
            /* Open a connection to the first available driver. */

        try {
            final UsbDeviceConnection connection = _usbManager.openDevice(getDevice());
            Logger.log(LogLevel.LOG_TRACE, "Opening port ..");
            _port.open(connection);
            Logger.log(LogLevel.LOG_TRACE, "Setting port params ..");
            _port.setParameters(_baudRate, _dataBits, _stopBits, _parity);

        } catch (IOException e) {
            Logger.log(LogLevel.LOG_TRACE, " Error opening device and connection: " + e.getMessage());
            try {
                _port.close();
            } catch (IOException e2) {
                // Ignore.
            }
            _port = null;
            setError(ConnectionError.CE_DEVICE_NOT_FOUND);
            return false;
        }
        return true;
    }

    /**
     * The error starts as CE_SUCCESS and becomes CE_IO_FAIL only if close() throws; either way the
     * port is dropped and the status set to 0. After a close the thread sleeps one second before
     * returning.
     */
    public void disconnect() {
        Logger.log(LogLevel.LOG_TRACE, "UsbConnection.disconnect()");
        setError(ConnectionError.CE_SUCCESS);
        if (_port != null) {
            try {
                _port.close();
                Thread.sleep(1000);
            } catch (IOException e) {
                setError(ConnectionError.CE_IO_FAIL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            _port = null;
        }
        setStatus(0);
    }

    /**
     * Copies data through a 4096-byte buffer into a fresh array and sends it in one port write,
     * returning the count the port reports. Input longer than 4096 bytes makes put() throw
     * BufferOverflowException, which the IOException handler does not catch. An empty array, or an
     * IOException from the port, leaves CE_IO_FAIL and returns 0.
     */
    public int write(byte[] data) {
        Logger.log(LogLevel.LOG_TRACE, "UsbConnection.write()");
        byte[] writeData = null;
        int bytesCount = 0;
        ByteBuffer writeDataBuffer = ByteBuffer.allocate(4096);
        writeDataBuffer.put(data);
        try {
            synchronized (data) {
                // position() is the number of bytes put, so a 10-byte array gives bytesCount 10
                // and a 10-byte writeData.
                bytesCount = writeDataBuffer.position();
                if (bytesCount > 0) {
                    writeData = new byte[bytesCount];
                    writeDataBuffer.rewind();
                    writeDataBuffer.get(writeData, 0, bytesCount);
                    writeDataBuffer.clear();
                }
            }
            if (writeData != null) {
                bytesCount = _port.write(writeData,0 );
                setError(ConnectionError.CE_SUCCESS);
                Logger.log(LogLevel.LOG_TRACE, "Written data bytesCount = " + bytesCount);
                return bytesCount;
            }
        } catch (IOException e) {
            Logger.log(LogLevel.LOG_TRACE, "writing data failed with exception " + e.getMessage());
        }

        setError(ConnectionError.CE_IO_FAIL);
        return 0;
    }

    /**
     * Maps the port result: a positive count is returned with CE_SUCCESS, -1 counts as a timeout
     * and returns 0 with CE_TIMEOUT, and 0 or an IOException returns 0 with CE_IO_FAIL.
     */
    public int read(byte[] readData, int timeoutMillis) {
        int readNum = 0;
        Logger.log(LogLevel.LOG_TRACE, "UsbConnection.read()");
        try {
            readNum =  _port.read(readData, timeoutMillis);
            Logger.log(LogLevel.LOG_TRACE, "Read data bytesCount, bytesRead = " + readNum);
            if(readNum > 0) {
                setError(ConnectionError.CE_SUCCESS);
                Logger.log(LogLevel.LOG_DEBUG, "Read: " + StateObject.bytesToHex(readData, readNum));
                return readNum;
            } else if(readNum == -1) {
                setError(ConnectionError.CE_TIMEOUT);
                Logger.log(LogLevel.LOG_ERROR, "Timeout waiting for data on UsbConnection port.");
                return 0;
            }
        } catch (IOException e) {
            Logger.log(LogLevel.LOG_TRACE, "reading data failed with exception " + e.getMessage());
        }

        setError(ConnectionError.CE_IO_FAIL);
        return 0;
    }

    /**
     * Android Broadcast receiver for permissions gives status
     */
    protected class UsbReceiver extends BroadcastReceiver {

        /**
         * Ignores other actions. A missing EXTRA_PERMISSION_GRANTED counts as granted, but only
         * the log depends on that. The semaphore is released on every permission broadcast, and
         * connect() makes the real decision with hasPermission().
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true)) {
                        if (getDevice() != null) {
                            Logger.log(LogLevel.LOG_DEBUG, "Success permission given for device " + getDevice());
                        }
                    } else {
                        Logger.log(LogLevel.LOG_ERROR, "Permission denied for device " + getDevice());
                    }
                    _permitSemaphore.release();
                }
            }
        }


    }
}
