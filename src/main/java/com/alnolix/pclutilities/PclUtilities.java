package com.alnolix.pclutilities;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.CdcAcmSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.ArrayList;
import java.util.List;

/**
 * Companions are the terminals the PCL service can reach; the activated one, stored in the PCL
 * preferences, is the one the service connects to.
 */
public class PclUtilities {
    /**
     * Changing this name makes the stored activated companion unreachable.
     */
    private static final String PREFERENCE_FILE = "com.alnolix.pclservicelib.PREFERENCE_FILE";

    private final Context mContext;

    public PclUtilities(Context context) {
        // The application context, so this object keeps no activity or service alive.
        mContext = context.getApplicationContext();
    }

    public String getActivatedCompanion() {
        // Null when nothing is activated. The preference is read afresh on each call.
        return mContext.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getString("ActivatedCompanion", null);
    }

    public List<UsbCompanion> getUsbCompanions() {
        List<UsbCompanion> companions = new ArrayList<>();
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // With no USB service, the list is empty rather than null.
        if (usbManager != null) {
            // Every attached device is listed, with none filtered out by type.
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                companions.add(new UsbCompanion(usbManager, device));
            }
        }
        return companions;
    }

    public class UsbCompanion {
        private final UsbManager mUsbManager;
        private final UsbDevice mUsbDevice;
        private UsbDeviceConnection mConnection;

        UsbCompanion(UsbManager usbManager, UsbDevice device) {
            mUsbManager = usbManager;
            mUsbDevice = device;
        }

        public UsbDevice getUsbDevice() {
            return mUsbDevice;
        }

        public String getName() {
            return mUsbDevice.getDeviceName();
        }

        public boolean isActivated() {
            // False when nothing is activated, since equals(null) is false.
            return getName().equals(getActivatedCompanion());
        }

        public UsbDeviceConnection openDevice() {
            // Null when the device cannot be opened, for example without USB permission.
            mConnection = mUsbManager.openDevice(mUsbDevice);
            return mConnection;
        }

        public void closeDevice() {
            // Does nothing when no connection is open, so repeated calls are harmless.
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }

        public UsbSerialPort getUsbSerialPort() {
            // A new port object on each call, always with the CDC ACM driver.
            return new CdcAcmSerialPort(mUsbDevice);
        }
    }
}
