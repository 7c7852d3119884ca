/*
 * Robolectric test of BTConnection reading. It puts the application into PaymentSdkBase's private
 * static sContext, grants BLUETOOTH_CONNECT, marks a remote device as bonded and connects an
 * RFCOMM socket to it. A BTConnection subclass then returns that socket from openServerSocket()
 * and records every error passed to setError(). The test feeds three bytes and expects read() to
 * return 3 with CE_SUCCESS. A second read with nothing fed must return 0 with CE_TIMEOUT.
 */
package com.solralio.platform.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.solralio.payment_sdk.PaymentSdkBase;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reads from the paired terminal over the RFCOMM socket that connect() accepts. */
@RunWith(RobolectricTestRunner.class)
public class BTConnectionTest {

    private ConnectionError error;

    @Test
    public void readReturnsTheTerminalsBytesAndTimesOutWhenNoneCome() throws Exception {
        // sContext is private and static, so reflection sets it, with null as the target, to a
        // WeakReference to the application.
        Field context = PaymentSdkBase.class.getDeclaredField("sContext");
        context.setAccessible(true);
        context.set(null, new WeakReference<Context>(RuntimeEnvironment.getApplication()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice terminal = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("A4:60:11:00:00:01");
        shadowOf(terminal).setBondState(BluetoothDevice.BOND_BONDED);
        // The socket is connected here, before the connection takes it over through
        // openServerSocket().
        BluetoothSocket socket = terminal.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        socket.connect();
        BTConnection connection = new BTConnection(0L) {
            @Override
            protected BluetoothSocket openServerSocket(BluetoothAdapter adapter, BluetoothDevice device) {
                return socket;
            }

            @Override
            protected void setError(ConnectionError e) {
                error = e;
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("DEVICE_ADDRESS_KEY", "A4:60:11:00:00:01");
        assertTrue(connection.connect(params, 5));

        byte[] buf = new byte[16];
        // Bytes written to the feeder become what the socket's input stream returns.
        shadowOf(socket).getInputStreamFeeder().write(new byte[]{2, 7, 3});
        // All three fed bytes are read into the 16-byte buffer.
        assertEquals(3, connection.read(buf, 500));
        assertEquals(ConnectionError.CE_SUCCESS, error);

        // nothing more comes: the read gives up once its 500 ms have passed
        assertEquals(0, connection.read(buf, 500));
        assertEquals(ConnectionError.CE_TIMEOUT, error);
        connection.disconnect();
    }
}
