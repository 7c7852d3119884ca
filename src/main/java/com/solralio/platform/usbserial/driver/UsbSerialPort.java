/*
 * Contract for a USB serial port: opened on a device connection, read and written with a timeout,
 * configured with line parameters, then closed.
 */
package com.solralio.platform.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public interface UsbSerialPort {

	UsbSerialDriver getDriver();

	void open(UsbDeviceConnection mConnection) throws IOException;
	 
	void close() throws IOException;

	int read(byte[] buf, int timeout) throws IOException;

	int write(byte[] buf, int timeout) throws IOException;

	void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

}
