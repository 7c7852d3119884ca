package com.solralio.payment_sdk.ui.displayconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Finding a payment device from the SDK's discovery screen model: Bluetooth devices that the scan
 * reports and attached USB terminals become rows of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PsdkDeviceDiscoveryViewModelTest {

    private static final String TERMINAL = "A4:60:11:12:34:56";

    private Application application;
    private Activity activity;
    private PsdkDeviceDiscoveryViewModel viewModel;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // Connect and scan permissions are granted for every test; location is granted only where
        // discovery should run.
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        viewModel = new PsdkDeviceDiscoveryViewModel(application);
    }

    /**
     * Sends ACTION_FOUND the way a system scan would, then idles the looper so the receiver runs.
     */
    private void reportFound(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The value may be null before any update; a copy gives the test a list of its own.
     */
    private ArrayList<PsdkDeviceInformationRow> rows() {
        Collection<PsdkDeviceInformationRow> rows = viewModel.getDisplayedDevices().getValue();
        return rows == null ? new ArrayList<>() : new ArrayList<>(rows);
    }

    @Test
    public void bluetoothDiscoveryListsTheTerminalFound() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        viewModel.updateBluetoothDiscovery(true, activity);
        reportFound(TERMINAL);

        ArrayList<PsdkDeviceInformationRow> rows = rows();
        assertEquals(1, rows.size());
        PsdkDeviceInformationRow row = rows.get(0);
        // A Bluetooth row shows the device address as its value.
        assertEquals(TERMINAL, row.getValue().get());
        assertEquals(PsdkDeviceInformationRow.ConnectionType.BLUETOOTH, row.getConnectionType());
        assertEquals("bluetooth", row.getDeviceInformation().getConnectionType());
        assertTrue(row.hasInformation().get());
    }

    @Test
    public void usbDiscoveryListsTheAttachedTerminalOnly() {
        UsbManager usbManager = (UsbManager) application.getSystemService(Context.USB_SERVICE);
        // Only the first device is expected in the list; the second differs in vendor id and
        // serial.
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x11CA, "P400-1"), true);
        shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/003", 0x1234, "OTHER"), true);

        viewModel.updateUsbDiscovery(true, activity);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<PsdkDeviceInformationRow> rows = rows();
        assertEquals(1, rows.size());
        assertEquals("P400-1", rows.get(0).getValue().get());
        assertEquals(PsdkDeviceInformationRow.ConnectionType.USB, rows.get(0).getConnectionType());
    }

    /**
     * The serial reader returns the same serial for any calling package.
     */
    private static UsbDevice usbDevice(String name, int vendor, String serial) {
        return new UsbDevice.Builder(name, vendor, 0x0220, 2, 0, 0, "maker", "terminal", "1.0",
                new UsbConfiguration[0], serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    @Test
    public void switchingBluetoothDiscoveryOffDropsItsRows() {
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        viewModel.updateBluetoothDiscovery(true, activity);
        reportFound(TERMINAL);

        // Turning Bluetooth discovery off removes the rows it found.
        viewModel.updateBluetoothDiscovery(false, activity);

        assertTrue(rows().isEmpty());
    }

    /**
     * Without ACCESS_COARSE_LOCATION no scan starts, and a reported device is not listed.
     */
    @Test
    public void withoutLocationPermissionNoScanRuns() {
        viewModel.updateBluetoothDiscovery(true, activity);
        reportFound(TERMINAL);

        assertTrue(rows().isEmpty());
        assertEquals(false, BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
