/*
 * Watches USB broadcasts and, when a device that could be the manager's printer is detached,
 * notifies listeners and starts a background reconnect. After the device checks it takes the same
 * steps as the Bluetooth receiver.
 */
package com.starmicronics.starioextension.starioextmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class StarIoExtManagerUsbReceiver extends BroadcastReceiver {
    final StarIoExtManager manager;

    StarIoExtManagerUsbReceiver(StarIoExtManager _manager) {
        manager = _manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice usbDeviceExtra = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

        // Only a Star device (USB vendor 0x0519, the only vendor StarIOPort opens) can be the
        // printer, and only when its port is neither a network nor a Bluetooth one.
        String port = manager.portName.toUpperCase();
        // The prefix test runs on an upper-cased copy, so "tcp:" and "bt:" ports are skipped too;
        // no serial number or path is compared, so any detached device from that vendor counts.
        if (usbDeviceExtra == null || usbDeviceExtra.getVendorId() != 0x0519 || port.startsWith("TCP:") || port.startsWith("BT:")) {
            return;
        }

        // Attach broadcasts reach this point but do nothing.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            StarIoExtManager.EventTask eventTask = manager.new EventTask(StarIoExtManager.EventType.AccessoryDisconnect);
            manager.handler.post(eventTask);

            // Closing and restarting the waiter happen only while the manager still records a
            // connection, so a detach while already disconnected only posts the event.
            if (manager.connected) {
                manager.close(false);

                if (manager.accessoryWaiter == null || !manager.accessoryWaiter.isRunning()) {
                    manager.accessoryWaiter = manager.new AccessoryConnectWaiter();
                    manager.accessoryWaiter.start();
                }
            }
        }
    }
}
