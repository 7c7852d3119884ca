// Stand-in for usb-serial-for-android's CDC-ACM driver: the first interface with a bulk IN and a
// bulk OUT endpoint carries the data.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

public class CdcAcmSerialPort implements UsbSerialPort {
    private final UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mDataInterface;
    private UsbEndpoint mReadEndpoint;
    private UsbEndpoint mWriteEndpoint;

    public CdcAcmSerialPort(UsbDevice device) {
        mDevice = device;
    }

    /**
     * Only the data interface is claimed and no line coding is sent, unlike the library's CDC-ACM
     * port, which also claims the control interface.
     */
    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) {
            throw new IOException("Already open");
        }
        for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
            UsbInterface usbInterface = mDevice.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in != null && out != null) {
                if (!connection.claimInterface(usbInterface, true)) {
                    throw new IOException("Could not claim data interface");
                }
                mDataInterface = usbInterface;
                mReadEndpoint = in;
                mWriteEndpoint = out;
                mConnection = connection;
                return;
            }
        }
        throw new IOException("No bulk data interface");
    }

    @Override
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        if (mConnection == null) {
            throw new IOException("Not open");
        }
        int n = mConnection.bulkTransfer(mReadEndpoint, dest, dest.length, timeoutMillis);
        return Math.max(n, 0);
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        if (mConnection == null) {
            throw new IOException("Not open");
        }
        int n = mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeoutMillis);
        if (n < 0) {
            throw new IOException("Write failed");
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        if (mConnection == null) {
            throw new IOException("Not open");
        }
        mConnection.releaseInterface(mDataInterface);
        mConnection = null;
    }
}
