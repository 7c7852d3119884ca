/*
 * JNI bridge to the native communication library, which is loaded when the class initializes.
 * Except for open and lastError, the native calls take an integer handle, and lastError reports
 * the most recent error code. getBuiltInPrinterDevId chooses a printer device id from the CPU
 * family reported by Sys and the product name read from system info. It returns -1 where the
 * product is treated as having no built-in printer. listener forwards a handle and event code to
 * whatever OnEventListener is currently registered.
 */
package wellevan.comm;

import wellevan.OnEventListener;
import wellevan.base.Misc;
import wellevan.util.Sys;

public class Com
{
    public static final int DEVICE_PRINTER0		= 0x0012;
	public static final int DEVICE_PRINTER_SPI0	= 0x0029;

	public static final int PROTOCOL_RAW_DATA	= 0x0000;
	
	//
	// Error codes for communication related functions
	//
	public static final int ERR_NOT_READY = 0xe000;
	public static final int ERR_XPD_BUSY  = 0xe012;
	public static final int ERR_OPERATION = -1;

	private OnEventListener mOnEventListener = null;
	
	public final OnEventListener getOnEventListener() {
		return mOnEventListener;
	}
	
	public void setOnEventListener(OnEventListener listener) {
		mOnEventListener = listener;
	}
	
	/**
	 * For example, an i.MX6 device whose name contains "200I" gets -1, and other i.MX6 devices get
	 * DEVICE_PRINTER0. SC20 always gets the SPI printer, and unknown families get -1. Each
	 * contains() call on the Allwinner path reads the system info again.
	 */
	public static int getBuiltInPrinterDevId() {
		if (Sys.getCpuFamily() == Sys.CPU_FAMILY_IMX6)
			return getProductName().contains("200I") ? -1 : Com.DEVICE_PRINTER0; 
		else if (Sys.getCpuFamily() == Sys.CPU_FAMILY_ALLWINNER)
			return (getProductName().contains("T305") ||
					getProductName().contains("AP-10") ||
					getProductName().contains("AM-10") ||
					getProductName().contains("SUD")) ? -1 : Com.DEVICE_PRINTER0;
		else if (Sys.getCpuFamily() == Sys.CPU_FAMILY_QCOM_SC20)
			return Com.DEVICE_PRINTER_SPI0;
		else 
			return -1;
	}

	private static String getProductName() {
		// Reads system info item 0 into 20 bytes. The name ends at the first zero byte, or takes
		// all 20 bytes if there is none.
		byte[] bName = new byte[20];
		Misc.getSystemInfo((short) 0, bName);
		int nLen = 20;
		for (int i = 0; i < 20; i++) {
			if (bName[i] == 0) {
				nLen = i;
				break;
			}
		}
		// Decodes the whole buffer with the platform default charset, then cuts it to the length
		// found above.
		return (new String(bName)).substring(0, nLen);
	}
	
    public native int open(short nOpenOpt);
    public native int close(int nHandle);
    public native int connect(int nHandle, int nDeviceId, byte tOptions, byte tDataBits, byte tStopBits, int tBaudRate, byte[] ptProtocolOptions);
    public native int write(int nHandle, byte[] pData, int nLength, int nOptions);
	public native int read(int nHandle, byte[] pBuffer, int nSize, int nTimeout);
	public native int status(int nHandle);
	public native int cancel(int nHandle);
	public native int lastError();

	static {
		// Loading happens at class initialization, before any native method here can run.
		System.loadLibrary("SaioBase");
	}

	/**
	 * When no listener is registered, the event is dropped.
	 */
	public void listener(int hInstance, int event) {
		if (mOnEventListener != null) {
			mOnEventListener.onEvent(hInstance, event);
		}
	}
}
