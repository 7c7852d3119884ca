package com.starmicronics.starioextension.starioextmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StarIoExtManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final StarIoExtManagerListener listener = new StarIoExtManagerListener() {
        @Override
        public void didAccessoryConnectSuccess() {
            events.add("connected");
        }

        @Override
        public void didAccessoryConnectFailure() {
            events.add("connect failed");
        }

        @Override
        public void didAccessoryDisconnect() {
            events.add("disconnected");
        }
    };

    // no printer listens on this machine's loopback address
    @Test
    public void aPrinterThatDoesNotAnswerReportsAFailedConnectionAndADetach() {
        StarIoExtManager manager = new StarIoExtManager(StarIoExtManager.Type.Standard, "TCP:127.0.0.1", "", 1000, context);
        manager.setListener(listener);

        assertFalse(manager.connect());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connect failed]", events.toString());
        assertNull(manager.getPort());
        assertEquals(StarIoExtManager.Status.Invalid, manager.getPrinterOnlineStatus());
        // a second connect while the receivers are registered is refused
        assertFalse(manager.connect());

        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connect failed, disconnected]", events.toString());

        assertTrue(manager.disconnect());
        assertFalse(manager.disconnect());
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
    }
}
