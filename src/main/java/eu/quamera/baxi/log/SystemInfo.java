package eu.quamera.baxi.log;

import android.os.Build;

/**
 * Describes the device and OS for the log header.
 */
public class SystemInfo {

    public static String getSystemInformation() {
        // Five lines with no trailing newline, so the caller must add one. A missing
        // java.vm.version prints as "null".
        return "SYSTEM----------------------------------------------\n"
                + "Manufacturer           = " + Build.MANUFACTURER + "\n"
                + "Model                  = " + Build.MODEL + "\n"
                + "Android                = " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Java                   = " + System.getProperty("java.vm.version");
    }
}
