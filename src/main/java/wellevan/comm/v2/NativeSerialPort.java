/*
 * JNI binding for serial ports. Native methods open, configure, read, write, cancel and close a
 * port identified by an integer, and also drive RTS and read CTS. The private listener turns a
 * data-ready event into a DATA_AVAILABLE callback on the registered DataAvailable. It ignores
 * connect and disconnect events and logs any other code as a warning.
 */
package wellevan.comm.v2;

import android.util.Log;

import se.galdavel.libserial.Com;
import se.galdavel.libserial.DataAvailable;

public class NativeSerialPort
{
	private DataAvailable _dataAvailable;
		
	// Events
	private final int EVENT_DATA_READY = 1;
	private final int EVENT_DISCONNECT = 3; // Any disconnection
	private final int EVENT_CONNECT = 4; // Any connection
	
	
    public native int openSerialPort(short port);
    public native int closeSerialPort(int serialPort);
    public native int connectSerialPort(int serialPort, int baudrate, int dataBits, int parity, int stopbits, int portType, int flowControl, byte[] para);
    public native int writeSerialPort(int serialPort, byte[] data, int length, int timeout);
	public native int readSerialPort(int serialPort, byte[] buffer, int length, int timeout);
	public native int statusSerialPort(int serialPort);
	public native void cancelSerialPort(int serialPort);
	public native int lastErrorSerialPort();
	public native int setRtsSerialPort(int serialPort, int rts);
	public native int getCtsSerialPort(int serialPort);

	public void setDataAvailableCallback(DataAvailable dataAvailable)
	{
		_dataAvailable = dataAvailable;
	}
	
	/**
	 * Event 1 fires the callback only if one is registered. Codes 3 and 4 do nothing, and any
	 * other code, such as 2, is logged under the CarbonTerminal tag.
	 */
	private void listener(int handle, int event) {
		switch(event) {
			case EVENT_DATA_READY:
				if (_dataAvailable != null)
					_dataAvailable.onDataAvailable(Com.EventTypes.DATA_AVAILABLE);
				break;
			case EVENT_CONNECT:
			case EVENT_DISCONNECT:
				break;
			default:
				Log.w("CarbonTerminal", "Unhandle event " + event);
				break;
		}

	}

}
