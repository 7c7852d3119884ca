package no.obsavik.mobile.pos.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import no.obsavik.mobile.pos.ObsavikPOSApplication;

/**
 * Finds Bluetooth devices (card terminals, displays): the paired ones at once, the others through
 * the adapter's discovery, whose steps go to the listeners.
 */
public class BluetoothDiscovery {

    /**
     * Created on first getInstance, so all callers share one receiver, listener list and discovery
     * flag.
     */
    private static BluetoothDiscovery instance;

    private final List<BluetoothDiscoveryListener> listeners = new ArrayList<>();
    private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * True from a successful startDiscovery until the finished broadcast; discoverDevices does
     * nothing while it is set.
     */
    private boolean discovering;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                discovering = false;
                // Ends the registration made in discoverDevices; the exception means it was
                // already removed.
                try {
                    ObsavikPOSApplication.getContext().unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                    // already unregistered
                }
            }
            // The device extra is only present on found events, so the device is null for started
            // and finished.
            BluetoothDiscoveryEvent event = new BluetoothDiscoveryEvent(action, intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            // Copied so a listener may add or remove listeners while being notified.
            for (BluetoothDiscoveryListener listener : new ArrayList<>(listeners)) {
                listener.onBluetoothDiscoveryEvent(event);
            }
        }
    };

    public static synchronized BluetoothDiscovery getInstance() {
        if (instance == null) {
            instance = new BluetoothDiscovery();
        }
        return instance;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    public boolean isIdle() {
        return !discovering;
    }

    public Set<BluetoothDevice> listPairedDevices() {
        if (bluetoothAdapter == null) {
            return Collections.emptySet();
        }
        return bluetoothAdapter.getBondedDevices();
    }

    public BluetoothDiscovery addListener(BluetoothDiscoveryListener listener) {
        listeners.add(listener);
        return this;
    }

    public void removeListener(BluetoothDiscoveryListener listener) {
        listeners.remove(listener);
    }

    public void discoverDevices() {
        if (bluetoothAdapter == null || discovering) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before starting so the started broadcast is not missed.
        ObsavikPOSApplication.getContext().registerReceiver(receiver, filter);
        discovering = bluetoothAdapter.startDiscovery();
        // When discovery does not start, a finished event is sent by hand so the receiver is
        // unregistered and listeners still hear the end.
        if (!discovering) {
            receiver.onReceive(ObsavikPOSApplication.getContext(), new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }
}
