// Stand-in for usb-serial-for-android's UsbSerialPort (com.github.mik3y:usb-serial-for-android is
// served by JitPack only): a serial port on a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * The library's port also has setParameters and the control line methods.
 */
public interface UsbSerialPort {
    void open(UsbDeviceConnection connection) throws IOException;

    int read(byte[] dest, int timeoutMillis) throws IOException;

    int write(byte[] src, int timeoutMillis) throws IOException;

    void close() throws IOException;
}
