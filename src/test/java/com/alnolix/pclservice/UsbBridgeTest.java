package com.alnolix.pclservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The USB bridge: the activated terminal, a CDC-ACM USB device, is bridged to the local client of
 * the service's local server socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoopbackLocalServerSocketShadow.class, LoopbackLocalSocketShadow.class,
        TerminalUsbDeviceConnectionShadow.class})
public class UsbBridgeTest {

    // Device name and activated companion value must match for the service to find the terminal.
    private static final String DEVICE_NAME = "/dev/bus/usb/001/002";

    private static UsbDevice terminalDevice() {
        // A CDC data interface with bulk IN endpoint 0x81 and bulk OUT endpoint 0x02, each 64-byte
        // packets.
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "cdc", 0, 50);
        configuration.setInterfaces(new Parcelable[]{data});
        // build() needs a serial reader. This proxy answers null to every call.
        IUsbSerialReader serial = (IUsbSerialReader) Proxy.newProxyInstance(UsbBridgeTest.class.getClassLoader(),
                new Class<?>[]{IUsbSerialReader.class}, (proxy, method, args) -> null);
        return new UsbDevice.Builder(DEVICE_NAME, 0x0b00, 0x0080, UsbConstants.USB_CLASS_COMM, 0, 0, "terminal",
                "terminal", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(serial);
    }

    private ServiceController<BluetoothService> controller;
    private Thread usbThread;
    private TerminalUsbDeviceConnectionShadow terminal;

    @Before
    public void startService() {
        Context context = RuntimeEnvironment.getApplication();
        // True grants permission for the device, so the service can open it without asking.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(terminalDevice(), true);
        context.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("ActivatedCompanion", DEVICE_NAME).commit();

        controller = Robolectric.buildService(BluetoothService.class).create();
        // Kept so that @After can wait for the thread to end.
        usbThread = ReflectionHelpers.getField(controller.get(), "mUsbThread");
    }

    @After
    public void stopService() throws Exception {
        controller.destroy();
        // Bounded join, so a thread that never stops fails the assertion rather than hanging.
        usbThread.join(15000);
        assertFalse(usbThread.isAlive());
    }

    private LocalSocket connectClient() throws Exception {
        LocalSocket client = new LocalSocket();
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                client.connect(new LocalSocketAddress("127.0.0.1.5184"));
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        client.setSoTimeout(15000);
        // The shadow of the thread's device connection is where the test queues terminal bytes and
        // reads what the bridge sent.
        terminal = Shadow.extract(ReflectionHelpers.getField(usbThread, "mUsbDeviceConnection"));
        return client;
    }

    private String sendToTerminal(LocalSocket client, String text) throws Exception {
        client.getOutputStream().write(text.getBytes(StandardCharsets.US_ASCII));
        client.getOutputStream().flush();
        byte[] received = new byte[text.length()];
        for (int i = 0; i < received.length; i++) {
            // A byte missing after 15 s becomes 0, so the comparison fails instead of unboxing
            // null.
            Byte b = terminal.toTerminal.poll(15, TimeUnit.SECONDS);
            received[i] = b == null ? 0 : b;
        }
        return new String(received, StandardCharsets.US_ASCII);
    }

    @Test(timeout = 60000)
    public void localClientBytesReachTheTerminalAndItsAnswerComesBack() throws Exception {
        try (LocalSocket client = connectClient()) {
            // the client speaks first: once its bytes reach the terminal, the bridge holds its socket
            assertEquals("APP", sendToTerminal(client, "APP"));

            // Queued after the client has spoken first. The bridge's next IN transfer picks these
            // bytes up.
            for (byte b : "TERMINAL".getBytes(StandardCharsets.US_ASCII)) {
                terminal.fromTerminal.add(b);
            }
            byte[] fromTerminal = new byte[8];
            new DataInputStream(client.getInputStream()).readFully(fromTerminal);
            assertEquals("TERMINAL", new String(fromTerminal, StandardCharsets.US_ASCII));
        }
    }

    @Test(timeout = 60000)
    public void aClientThatLeavesIsFollowedByTheNextOne() throws Exception {
        try (LocalSocket first = connectClient()) {
            assertEquals("ONE", sendToTerminal(first, "ONE"));
        }
        // The second client must be served after the first closes, so the bridge has to go back to
        // accepting.
        try (LocalSocket second = connectClient()) {
            assertEquals("TWO", sendToTerminal(second, "TWO"));
        }
    }
}
