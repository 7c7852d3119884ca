/*
 * Reports the device's make, model, Android API level, screen size in pixels, JVM memory figures
 * and whether a Bluetooth adapter exists. The factory loads this class by name only when it finds
 * Android classes on the classpath.
 */
package com.solralio.vim.internal.system_information_collector;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.os.Build;

/**
 * Class for Android specific information collection.
 */
class AndroidInformationCollector extends InformationCollector {

    // Public so that the factory can instantiate it via reflection.
    public AndroidInformationCollector() {
    }

    @Override
    public SystemInformation getSystemInformation() {
        // Every builder setter is called here; the memory values come from the inherited
        // Runtime-based getters.
        SystemInformation systemInformation = new SystemInformation.Builder()
                .deviceManufacturer(getManufacturer())
                .deviceModel(getModel())
                .osName(getOSName())
                .osVersion(getOSVersion())
                .totalMemory(getTotalMemory())
                .freeMemory(getFreeMemory())
                .screenSizeWidth(getScreenSizeWidth())
                .screenSizeHeight(getScreenSizeHeight())
                .bluetoothSupport(hasBluetoothAdapter())
                .build();
        return systemInformation;
    }

    String getManufacturer() {
        return Build.MANUFACTURER;
    }

    String getModel() {
        return Build.MODEL;
    }

    @Override
    String getOSVersion() {
        // Gives the API level number rather than a release name: SDK_INT 30 becomes "30".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    String getScreenSizeWidth() {
        // Reads the system-wide display metrics, so no Context is needed, and turns the pixel
        // count into text.
        return Integer.toString(Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    String getScreenSizeHeight() {
        return Integer.toString(Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    private boolean hasBluetoothAdapter() {
        // getDefaultAdapter returns null on a device without Bluetooth, which is the case this
        // check detects.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    @Override
    String getOSName() {
        return "Android";
    }
}
