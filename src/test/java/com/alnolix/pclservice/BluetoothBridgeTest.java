package com.alnolix.pclservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Bluetooth bridge: the activated terminal's Bluetooth socket is bridged to the local client
 * of the service's local server socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoopbackLocalServerSocketShadow.class, LoopbackLocalSocketShadow.class})
public class BluetoothBridgeTest {

    // Abstract name the client connects under. The loopback shadows map it to a TCP port, so its
    // dots carry no meaning here.
    private static final String LOCAL_NAME = "127.0.0.1.5184";

    @Test(timeout = 60000)
    public void localClientBytesReachTheTerminalAndItsAnswerComesBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The service picks its terminal from this preference, here a Bluetooth address.
        context.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE).edit()
                .putString("ActivatedCompanion", "00:11:22:33:44:55").commit();
        // Enabled so that the service attempts the Bluetooth connection.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ServiceController<BluetoothService> controller = Robolectric.buildService(BluetoothService.class).create();
        // Taken before the test runs so that it can be joined after destroy().
        Thread btThread = ReflectionHelpers.getField(controller.get(), "mBtThread");

        LocalSocket client = new LocalSocket();
        // The service's server socket appears asynchronously. Until its name is registered,
        // connect() fails with IOException, so the client retries every 50 ms for up to 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                client.connect(new LocalSocketAddress(LOCAL_NAME));
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        try {
            // Makes a stalled readFully fail after 15 s rather than waiting for the 60 s test
            // timeout.
            client.setSoTimeout(15000);
            BluetoothSocket terminal = ReflectionHelpers.getField(btThread, "mmBtSocket");
            assertNotNull(terminal);
            ShadowBluetoothSocket shadowTerminal = shadowOf(terminal);

            // the client speaks first: once its bytes reach the terminal, the bridge holds its socket
            client.getOutputStream().write("APP".getBytes(StandardCharsets.US_ASCII));
            client.getOutputStream().flush();
            byte[] toTerminal = new byte[3];
            // The sink holds what the bridge wrote to the terminal. readFully blocks until all 3
            // bytes have arrived.
            new DataInputStream(shadowTerminal.getOutputStreamSink()).readFully(toTerminal);
            assertEquals("APP", new String(toTerminal, StandardCharsets.US_ASCII));

            // The feeder is what the bridge reads from the terminal.
            shadowTerminal.getInputStreamFeeder().write("TERMINAL".getBytes(StandardCharsets.US_ASCII));
            shadowTerminal.getInputStreamFeeder().flush();
            byte[] fromTerminal = new byte[8];
            new DataInputStream(client.getInputStream()).readFully(fromTerminal);
            assertEquals("TERMINAL", new String(fromTerminal, StandardCharsets.US_ASCII));
            // the insecure socket, tried first, connected: that kind is stored for the next rounds
            assertEquals(1, context.getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE)
                    .getInt("ConnectMode", 0));
        } finally {
            client.close();
            controller.destroy();
            // Bounded join, so a thread that never stops fails the assertion below instead of
            // hanging the test.
            btThread.join(15000);
        }
        assertFalse(btThread.isAlive());
    }
}
