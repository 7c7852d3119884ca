package no.ralvebex.paypoint;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.logging.Level;

import no.ralvebex.paypoint.UsbComPort.DeviceNotificationEvent;
import no.ralvebex.paypoint.UsbComPort.DeviceNotificationEventListener;
import no.ralvebex.paypoint.UsbComPort.UsbComPort;

/**
 * Handles a serial port: opening, closing, reading and writing.
 * Removal of the device, available data and an empty output buffer are reported as {@link PortEvent}s.
 * In USB mode the com port is looked up through {@link UsbComPort}, whose device notifications are watched as well.
 */

class SerialPortHandler extends PortHandler implements SerialPortEventListener, DeviceNotificationEventListener {
	
	/**
	 * The serial port used
	 */
	private SerialPort serialPort;
	/**
	 * The input stream of the serialPort
	 */
	private InputStream input;
	/**
	 * The output stream of the serialPort
	 */
	private OutputStream output;
	/**
	 * Whether the port has been opened. Cleared on close, and when a write fails outside USB mode.
	 */
	private boolean portOpen = false;
	/**
	 * Indicates whether the port was opened in USB mode.
	 */
	private boolean usbMode = false;

	/**
	 * Indicates whether communication device has been disconnected and thus it is not possible to send data to it.
	 */
	private boolean serialRemoved = false;

	/**
	 * Public default constructor, needed by {@link PortHandlerFactory}.
	 */
	public SerialPortHandler() {
	}

	/**
	 * Opens the port named by the settings. In USB mode the com port assigned to the USB device is looked up first.
	 *
	 * @return boolean value indicating whether or not the port was opened
	 * @throws ComNotInitialisedException if the USB com port can not be found or the port can not be opened
	 */
	@Override
	final synchronized boolean open(final PortSettings portSettings) throws ComNotInitialisedException {
		
		// try to get the associated properties
		final String portType = portSettings.getType();

		if (portType.compareTo("USB") == 0) {
			usbMode = true;
		} else {
			usbMode = false;
		}

		String comPortName = portType;
		int myUsbPort = 0;
		
		if (usbMode) {
			// ask for the com port assigned to the connected usb serial port
			
			try {
				// The listener is registered before the port lookup, so attach and removal notices
				// are not missed while the port opens.
				UsbComPort.getUsbComPortInstance().addDeviceNotificationListener(this);				
				myUsbPort = UsbComPort.getUsbComPortInstance().getUsbComPort();
			} catch (final Exception ex) {
				log(Level.SEVERE, "USB com port function failed", ex);
				throw new ComNotInitialisedException(ex, "USB com port function failed");
			}
			
			// A port number of zero or below means no USB com port was found, and opening stops
			// with an exception.
			if (myUsbPort > 0) {
				comPortName = "COM" + myUsbPort;
				log(Level.FINE, "USB com port found: " + myUsbPort);
			} else {
				log(Level.SEVERE, "USB com port not found: " + myUsbPort);
				throw new ComNotInitialisedException("USB com port not found: " + myUsbPort);
			}
		}

		// now that we have the name of the portobject, get all found serial ports from the driver and connect to it
		CommPortIdentifier portId;
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();

		// loop through ports
		while (!portOpen && portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			final Level ld = Level.FINE;

			log(ld, "Init of com, finding correct port identifier. Current port: " + portId.getName() + ", type: " + portId.getPortType());

			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if (comPortName.equals(portId.getName())) {
					log(ld, "Init of com, found port identifier");

					openPort(portId, portSettings.getBaudRate());
					// portOpen is set only if openPort returned without throwing; a failure leaves
					// the flag false.
					portOpen = true;
					// A fresh open clears an earlier removal so writes are accepted again.
					serialRemoved = false;
				}
			}
		}

		// False means no serial port with the wanted name was listed by the driver.
		return portOpen;
	}

	/**
	 * Closes the serial port connection and removes any listeners on the port
	 *
	 * @return success flag
	 */
	@Override
	final synchronized boolean close() {
		try {
			// The notification listener was only registered in USB mode, so it is only removed
			// then.
			if (usbMode) {
				UsbComPort.getUsbComPortInstance().removeDeviceNotificationListener(this);
			}

			usbMode = false;

			portOpen = false;

			if (serialPort != null) {
				// The event listener is removed before the streams close, so no serial events
				// reach this handler while it closes.
				serialPort.removeEventListener();
			}
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
			if (serialPort != null) {
				serialPort.close();
			}
			
			// Input and output are not cleared, so read, write and serialEvent still lock on the
			// old input stream after closing.
			serialPort = null;
		} catch (final Exception e) {
			log(Level.SEVERE, "Error in closing of com port", e);
		}

		log(Level.FINE, "Serial port closed");
		
		// Always returns true; failures during closing are only logged.
		return true;
	}

	/**
	 * The serial port is opened with <code>commPortIdentifier</code> and configured with <code>baudRate</code>.
	 * Also registers a handler for receiving serial events and sets parameters for the communication port.
	 * @param commPortIdentifier the identifier for the serial port to open
	 * @param baudRate the baud rate to use. The number of data bits, stop bits and the parity are fixed at 8, 1
	 * and even parity respectively
	 * @throws ComNotInitialisedException if any error occurs during opening of the serial port
	 */
	private synchronized void openPort(final CommPortIdentifier commPortIdentifier, final int baudRate) throws ComNotInitialisedException {
		try {
			// Waits up to 2000 ms for the port to become free before PortInUseException is thrown.
			serialPort = (SerialPort) commPortIdentifier.open("PayPoint", 2000);
		} catch (final PortInUseException e) {
			log(Level.SEVERE, "Error in open", e);
			throw new ComNotInitialisedException(e, "Error in open");
		}

		Level ld = Level.FINE;
		log(ld, "Init of com, port opened");

		try {
			input = serialPort.getInputStream();
			output = serialPort.getOutputStream();
		} catch (final IOException e) {
			log(Level.SEVERE, "Init of streams", e);
			throw new ComNotInitialisedException(e, "Init of streams");
		}
		
		try {
			serialPort.addEventListener(this);
		} catch (final TooManyListenersException e) {
			log(Level.SEVERE, "Adding listener", e);
			throw new ComNotInitialisedException(e, "Adding listener");
		}

		serialPort.notifyOnDataAvailable(true);

		if (usbMode) {
			// Carrier detect is watched only in USB mode, where losing it is reported as removal
			// in serialEvent.
			serialPort.notifyOnCarrierDetect(true);
		}

		/* If we are not running on linux, set the notifyOutputEmpty flag to true */
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") == -1) {
			log(ld, "Enabling notifyOnOutputEmpty");
			serialPort.notifyOnOutputEmpty(true);
		}

		// Set baudRate, 8 data bits, 1 stop bit, even parity
		log(ld, "Init of com, setting port parameters, baudrate: " + baudRate);

		try {
			serialPort.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
		} catch (final UnsupportedCommOperationException e) {
			log(Level.SEVERE, "Error in init of port", e);
			throw new ComNotInitialisedException(e, "Error in init of port");
		}
	}

	/**
	 * Receive bytes from the active port stream
	 *
	 * @param b byte buffer to hold received data, filled from its start
	 *
	 * @param offset not used
	 *
	 * @param length maximum length of received data
	 *
	 * @return the number of bytes read
	 */
	@Override
	final int read(final byte[] b, final int offset, final int length) {
		
		int bytesRead;
		int totalBytesRead = 0;
		
		try {
			// Reads and writes lock the same input stream, so a read never overlaps a write.
			synchronized (input) {
				// Stops when the buffer is full or no more bytes are waiting; it never blocks for
				// data that has not arrived.
				while (totalBytesRead < length && input.available() > 0) {
					bytesRead = input.read(b, totalBytesRead, length - totalBytesRead);
					totalBytesRead += bytesRead;
					// The short pause gives further bytes time to arrive before available is
					// checked again.
					Thread.sleep(1);
				}
			}
		} catch (final IOException e) {
			log(Level.SEVERE, "Error receiving data", e);
		} catch (final Exception e) {
			log(Level.SEVERE, "Error receiving data 2", e);
		}
		
		// Errors are only logged, so the count of bytes read so far is still returned.
		return totalBytesRead;
	}

	/**
	 * Writes <code>length</code> number of bytes from <code>frame</code> to the port stream using
	 * {@link SerialPort#getOutputStream}.
	 * 
	 * @param frame frame or buffer to be sent
	 * @param length number of bytes to be sent
	 * @return the result of the write operation
	 */
	@Override
	final boolean write(final byte[] frame, final int length) {
		// After a removal every write is refused until open succeeds again.
		if (!serialRemoved) {
			try {
				synchronized (input) {
				
					output.write(frame, 0, length);
					output.flush();
		
					return true;
				}
			} catch (final IOException e) {
				log(Level.SEVERE, "Write failed", e);

				// In USB mode a failed write is treated as device removal and reported once;
				// otherwise the port is only marked closed.
				if (usbMode && !serialRemoved) {
					serialRemoved = true;
					// 2: device removed
					fireEvent(new PortEvent(this, 2));
				}
				else {
					portOpen = false;
				}
			}
		} else {
			log(Level.WARNING, "Write ignored, mySerialRemoved=true");
		}

		return false;
	}

	/**
	 * This method is used to handle serial events which occur on the serial port
	 *
	 * @param e SerialPortEvent object describing event
	 */
	public void serialEvent(final SerialPortEvent e) {
		
		try {
			switch (e.getEventType()) {
			case SerialPortEvent.CTS:
			// CTS and CD share handling: a falling signal is treated as device removal.
			case SerialPortEvent.CD:
				if (!e.getNewValue()) {
					log(Level.SEVERE, "SerialPortEvent.CD: " + e.getNewValue());
					// The flag makes sure removal is reported once, whichever of the signal, the
					// write or the USB notice sees it first.
					if (!serialRemoved) {
						serialRemoved = true;
						// 2: device removed
						fireEvent(new PortEvent(this, 2));
					}
				}
				break;
			case SerialPortEvent.DATA_AVAILABLE:
				// Only report data when the device is present and bytes are waiting
				boolean available = false;
				
				synchronized (input) {
					
					if (!serialRemoved) {
						try {
							available = input.available() > 0;
						} catch (final IOException ex) {
							// Reading failed, the device is treated as removed
							log(Level.SEVERE, "Error in DATA_AVAILABLE", ex);
							// Further data notices are switched off so a broken port does not keep
							// raising the same error.
							serialPort.notifyOnDataAvailable(false);
							serialRemoved = true;
							// 2: device removed
							fireEvent(new PortEvent(this, 2));
							return;
						}
					}
				}
				// The event is fired after the lock is released, so listeners that call read do
				// not wait on this thread.
				if (available) {
					// 3: data available
					fireEvent(new PortEvent(this, 3));
				}
				break;
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				// 4: output buffer empty
				fireEvent(new PortEvent(this, 4));
				break;
			default:
				break;
			}
		}
		
		catch (final Exception e2) {
			log(Level.SEVERE, "Exception in serialEvent", e2);
		}
	}

	/**
	 * Handles the device notifications of {@link UsbComPort}: type 1 reports the device as attached,
	 * type 2 as removed.
	 */

	public void deviceNotificationEventHandler(final DeviceNotificationEvent e) {
		switch (e.getEventType()) {
		case 1:
			// 1: device attached
			fireEvent(new PortEvent(this, 1));
			break;

		case 2:
			// Removal is reported only once, as in serialEvent and write.
			if (!serialRemoved) {
				serialRemoved = true;
				// 2: device removed
				fireEvent(new PortEvent(this, 2));
			}
			break;

		default:
			log(Level.WARNING, "Unhandled device event received: " + e.getEventType());
			break;
		}
	}

	/**
	 * Reloads the USB driver and waits five seconds after a successful reload.
	 *
	 * @return boolean true if the driver was reloaded, false if something went wrong.
	 */
	@Override
	final boolean reloadDriver() {
		log(Level.INFO, "Reloading USB driver");

		int errorCode;
		try {
			// Zero means success; any exception is treated as error code -1.
			errorCode = UsbComPort.getUsbComPortInstance().reloadUSBDriver();
		} catch (Exception ex) {
			log(Level.SEVERE, "USB driver reload failed", ex);
			errorCode = -1;
		}

		if (errorCode == 0) {
			log(Level.INFO, "USB driver reload successful");
			
			try {
				// The five second pause gives the device time to come back after the reload; an
				// interrupt only cuts the pause short.
				Thread.sleep(5000);
			} catch (final InterruptedException e) {
			}
		} else {
			log(Level.SEVERE, "USB driver reload failed, errorCode: " + errorCode);
		}

		return errorCode == 0;
	}
}
