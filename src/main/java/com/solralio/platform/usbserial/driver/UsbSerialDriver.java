package com.solralio.platform.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Driver for one USB device that exposes serial ports.
 */
public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
