/*
 * Watches Bluetooth broadcasts for the manager's printer and, when that device's link drops,
 * notifies listeners and starts a background reconnect. Only the disconnect action leads to any
 * work; other actions are ignored once the device checks pass.
 */
package com.starmicronics.starioextension.starioextmanager;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StarIoExtManagerBluetoothReceiver extends BroadcastReceiver {
    final StarIoExtManager manager;

    StarIoExtManagerBluetoothReceiver(StarIoExtManager _manager) {
        manager = _manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // Devices whose address lacks this fixed prefix are dropped before the port name is read.
        if (!device.getAddress().startsWith("00:12:F3:")) {
            return;
        }

        // Drops the three-character port prefix, so "BT:Printer" compares as "Printer", matched
        // exactly against the device name or case-insensitively against its address.
        String name = manager.portName.substring(3);
        if (!name.equals(device.getName()) && !name.equalsIgnoreCase(device.getAddress())) {
            return;
        }

        // Reconnect in the background when the connected accessory drops
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // The disconnect event is queued on the manager's handler before the connection is
            // closed.
            StarIoExtManager.EventTask eventTask = manager.new EventTask(StarIoExtManager.EventType.AccessoryDisconnect);
            manager.handler.post(eventTask);

            if (manager.connected) {
                manager.close(false);

                // A new waiter starts only when none exists or the last one has stopped, so a
                // repeated broadcast does not start a second waiter while one runs.
                if (manager.accessoryWaiter == null || !manager.accessoryWaiter.isRunning()) {
                    manager.accessoryWaiter = manager.new AccessoryConnectWaiter();
                    manager.accessoryWaiter.start();
                }
            }
        }
    }
}
