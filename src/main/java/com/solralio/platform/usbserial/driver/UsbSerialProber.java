/*
 * Turns attached USB devices into serial driver instances. Each device's vendor and product IDs
 * are looked up in the probe table, and a matching driver class is built by reflection from its
 * constructor taking the device.
 */
package com.solralio.platform.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
	private final ProbeTable mProbeTable;

	public UsbSerialProber(ProbeTable probeTable) {
		mProbeTable = probeTable;
	}

	public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
		List<UsbSerialDriver> result = new ArrayList<UsbSerialDriver>();

		for (final UsbDevice usbDevice : usbManager.getDeviceList().values()) {
			final UsbSerialDriver driver = probeDevice(usbDevice);
			if (driver != null) {
				result.add(driver);
			}
		}

		return result;
	}

	public UsbSerialDriver probeDevice(UsbDevice usbDevice) {
		final int vendorId = usbDevice.getVendorId();
		final int productId = usbDevice.getProductId();

		final Class<? extends UsbSerialDriver> driverClass = mProbeTable.findDriver(vendorId, productId);
		if (driverClass != null) {
			UsbSerialDriver driver;
			try {
				// The driver class needs a public constructor taking a UsbDevice. Any reflection
				// failure is rethrown unchecked rather than skipping the device, so findAllDrivers
				// fails as a whole.
				Constructor<? extends UsbSerialDriver> ctor = driverClass.getConstructor(new Class[] { UsbDevice.class });
				driver = ctor.newInstance(new Object[] { usbDevice });
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
			return driver;
		}

		// Null means the table has no driver for this vendor/product pair, and findAllDrivers
		// leaves such devices out.
		return null;
	}
}
