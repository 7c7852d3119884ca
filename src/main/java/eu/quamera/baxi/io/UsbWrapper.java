/*
 * Connects to one USB device, chosen by its device name, and passes reads, writes and state
 * changes to a USBIOListener instead of throwing. open() checks that USBDeviceShelf gave ids for
 * the manufacturer, then findTerminal() scans the attached devices, checks permission, registers
 * the detach receiver and opens a new USBCommunicator. sendMessage, isOpen and close forward to
 * that communicator. The detach receiver and close() both close the communicator, but only close()
 * unregisters the receiver.
 */
package eu.quamera.baxi.io;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import eu.quamera.baxi.io.shelf.USBDeviceShelf;

public class UsbWrapper {

    public static final String TAG = "USBWrapper";
    private final UsbManager usbManager;
    private UsbDeviceConnection conn;
    private final Context mApplicationContext;


    /**
     * Read once in the constructor; -1 means the manufacturer was not recognised, and open() then
     * refuses to search. They are not otherwise used here.
     */
    private final int vendorId;
    private final int productId;

    private USBIOListener uSBIOListener;
    private String usbDeviceName; // Identifier of the USB device to be opened

    /**
     * Communicator that will handle reading/writing from/to the USB-port
     */
    private USBCommunicator communicator = null;

    /**
     * A flag that indicates if a receiver for when the USB-device is detached is registered, just
     * so we don't register it more than one time.
     */
    private boolean isUsbDeviceDetachedReceiverRegistered = false;

    /**
     * A receiver that will listen to when the USB device is detached
     */
    private BroadcastReceiver mUsbDeviceDetachedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (intent.getParcelableExtra(UsbManager.EXTRA_DEVICE) != null) {
                    UsbDevice device = (UsbDevice) intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // Only a detach of the configured device that is also the communicator's
                    // current device counts; names compare case-insensitively, so other devices'
                    // detach events are ignored. The receiver stays registered afterwards.
                    if (device != null && device.getDeviceName().equalsIgnoreCase(usbDeviceName) && communicator != null
                            && communicator.getUsbDevice() != null
                            && communicator.getUsbDevice().getDeviceName().equalsIgnoreCase(device.getDeviceName())) {
                        // Sent before closing, so the listener learns of the disconnect even when
                        // close throws and a Close error follows.
                        uSBIOListener.sendNotificationToLinkLayer(USBNotificationType.CLIENT_DISCONNECTED);
                        try {
                            communicator.close();
                        } catch (Exception e) {
                            uSBIOListener.sendErrorToLinkLayer(USBErrorReason.Close, "Could not close usb port due to: " + e.getMessage());
                        }
                    }
                }
            }
        }
    };

    /**
     * The ids come from USBDeviceShelf's static state as it is at construction time; a later
     * change there is not seen by this wrapper.
     */
    public UsbWrapper(Context appContext, USBIOListener fsio, String manufacturer, String deviceName) {
        mApplicationContext = appContext;
        usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        usbDeviceName = deviceName;

        uSBIOListener = fsio;
        vendorId = USBDeviceShelf.getVendorId(manufacturer);
        productId = USBDeviceShelf.getProductId(manufacturer);
    }

    /**
     * Never throws: failures are logged and false is returned, and only findTerminal decides the
     * result.
     */
    public boolean open(int baudrate, int charWait, String portName) {

        boolean result = false;

        if (vendorId != -1 && productId != -1) {
            try {
                result = findTerminal();
            } catch (Exception e) {
                uSBIOListener.sendLog(e.getMessage());
            }
        } else {
            uSBIOListener.sendLog("No such vendorid and/or productId defined");
        }

        return result;
    }

    public boolean isOpen() {
        if (communicator != null) {
            return communicator.isOpen();
        }
        return false;
    }

    /**
     * Unregistering first stops a detach event from closing the communicator a second time. The
     * communicator reference is kept, so isOpen afterwards reports whatever the communicator says.
     */
    public boolean close(boolean userClose) {

        boolean result = false;
        if (communicator != null) {
            try {
                setUsbDeviceDetachedReceiver(false);
                result = communicator.close();
            } catch (Exception e) {
                uSBIOListener.sendLog("Could not close due to:" + e.getMessage());
            }
        } else {
            uSBIOListener.sendLog("Close on USBWrapper when it is not open");
        }

        return result;
    }

    /**
     * Sends a byte[] messages to the USB-device
     *
     * @param message the bytes to send
     * @param length  the number of bytes to send
     * @return true if the message was sent
     */
    public boolean sendMessage(byte[] message, int length) {

        boolean result = false;
        if (communicator != null) {
            try {
                result = communicator.sendMessage(message, length);
            } catch (Exception e) {
                // A write failure is reported as a Write error and false is returned rather than
                // propagating the exception.
                uSBIOListener.sendErrorToLinkLayer(USBErrorReason.Write, "Could not write to USB port due to: " + e.getMessage());
            }
        } else {
            uSBIOListener.sendErrorToLinkLayer(USBErrorReason.Write, "could not send message to terminal since communication is not open");
        }

        return result;
    }

    /**
     * Finds the terminal that you want to connect to and opens communication with it
     *
     * @return true if the terminal was found and opened
     */
    private boolean findTerminal() {

        boolean result = false;

        // Only the first device whose name matches is tried. Example: if the permission is
        // missing, the listener gets an Init error, the loop breaks with result false, and a
        // DeviceNotFound error follows too.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            try {
                if (device == null || !device.getDeviceName().equalsIgnoreCase(usbDeviceName)) {
                    continue;
                }

                // The user has to grant permission to the device
                if (!usbManager.hasPermission(device)) {
                    uSBIOListener.sendErrorToLinkLayer(USBErrorReason.Init, "Permission is denied.");
                    break;
                }

                // Registered before opening, so the receiver remains registered even if
                // openCommunication returns false.
                setUsbDeviceDetachedReceiver(true);

                // The device is found. Open it and return.

                communicator = new USBCommunicator(uSBIOListener, usbManager);
                result = communicator.openCommunication(device);

                break;


            } catch (Exception e) {
                uSBIOListener.sendLog(e.getMessage());
                // Returns directly, so this path sends no DeviceNotFound error, only a log
                // message.
                return false;
            }
        }
        // False here covers no matching device, missing permission and a failed open.
        if (!result) {
            uSBIOListener.sendErrorToLinkLayer(USBErrorReason.DeviceNotFound, "USB device is not found.");
            return false;
        } else {
            return result;
        }
    }

    /**
     * The flag keeps the receiver registered at most once and unregisters it only while
     * registered. Android throws IllegalArgumentException when unregistering a receiver that is
     * not registered.
     */
    private void setUsbDeviceDetachedReceiver(boolean check) {
        if (check) {
            if (!isUsbDeviceDetachedReceiverRegistered) {
                isUsbDeviceDetachedReceiverRegistered = true;
                mApplicationContext.registerReceiver(mUsbDeviceDetachedReceiver,
                        new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
            }
        } else {
            if (isUsbDeviceDetachedReceiverRegistered) {
                isUsbDeviceDetachedReceiverRegistered = false;
                mApplicationContext.unregisterReceiver(mUsbDeviceDetachedReceiver);
            }
        }
    }
}
