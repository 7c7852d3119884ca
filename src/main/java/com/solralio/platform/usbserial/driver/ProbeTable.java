package com.solralio.platform.usbserial.driver;

import android.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps a (vendor id, product id) pair to the driver class that serves it.
 */
public class ProbeTable {

    private final Map<Pair<Integer, Integer>, Class<? extends UsbSerialDriver>> mProbeTable =
            new LinkedHashMap<Pair<Integer, Integer>, Class<? extends UsbSerialDriver>>();

    public ProbeTable addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        mProbeTable.put(Pair.create(vendorId, productId), driverClass);
        return this;
    }

    public Class<? extends UsbSerialDriver> findDriver(int vendorId, int productId) {
        return mProbeTable.get(Pair.create(vendorId, productId));
    }
}
