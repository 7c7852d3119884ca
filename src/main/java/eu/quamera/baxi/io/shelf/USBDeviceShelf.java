/*
 * Maps a manufacturer name to USB vendor and product ids held in static fields that all instances
 * and callers share. The constructor and isIngenicoDevice overwrite those fields, so getVendorId
 * and getProductId return whatever was stored last, or 0 before anything was stored.
 */
package eu.quamera.baxi.io.shelf;

import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class USBDeviceShelf {

    private UsbDevice device;
    private String deviceName;

    private static int ingenicoVendorId;
    private static int ingenicoProductId;


    private static final String INGENICO = "ingenico";


    /**
     * Overwrites the shared static ids with this device's values.
     */
    public USBDeviceShelf(UsbDevice device, String name) {
        this.device = device;
        ingenicoProductId = device.getProductId();
        ingenicoVendorId = device.getVendorId();
        this.deviceName = name;
    }

    /**
     * Only "ingenico", in any letter case, matches; any other name gives -1, and a null name
     * throws. The short cast wraps ids above 32767, e.g. 32768 becomes -32768.
     */
    public static short getVendorId(String manufacturer) {

        if (manufacturer.toLowerCase().equals(INGENICO)) {
            return (short) ingenicoVendorId;
        }
        return -1;
    }

    public static short getProductId(String manufacturer) {

        if (manufacturer.toLowerCase().equals(INGENICO)) {
            return (short) ingenicoProductId;
        }
        return -1;
    }

    public UsbDevice getDevice() {
        return this.device;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDevice(UsbDevice usbDevice) {
        this.device = usbDevice;
    }

    public static boolean isIngenicoDevice(UsbDevice usbDevice, Context context) {

        AssetManager assetManager = context.getAssets();
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(assetManager.open("ingenico_terminals.txt"));
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            // Skip the header line
            String name = bufferedReader.readLine();

            while (true) {
                String line = bufferedReader.readLine();
                if (line == null)
                    break;


                // Each line holds a decimal product id, then a vendor id, separated by one space.
                String[] vendorAndProductIds = line.split(" ");
                ingenicoProductId = Integer.parseInt(vendorAndProductIds[0]);
                ingenicoVendorId = Integer.parseInt(vendorAndProductIds[1]);

                // Only the vendor id is compared; the matching line's ids stay stored in the
                // static fields.
                if (usbDevice.getVendorId() == ingenicoVendorId) {
                    return true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // Reaching the end of the file without a match returns false.
        return false;
    }
}
