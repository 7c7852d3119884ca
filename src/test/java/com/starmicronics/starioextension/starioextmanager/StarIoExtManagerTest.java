/*
 * Checks StarIoExtManager through the listener it calls: every callback appends a fixed label to
 * events, so the tests can compare the order of callbacks as a single string. One test connects
 * over TCP to a StarPrinterPeer and changes its drawer and paper state to see the status changes
 * arrive. The other tests connect to targets that do not answer and send USB detach broadcasts to
 * see which of them become a disconnect. The manager delivers its callbacks through the main
 * looper, so the tests idle that looper after each step.
 */
package com.starmicronics.starioextension.starioextmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.starmicronics.StarPrinterPeer;

@RunWith(RobolectricTestRunner.class)
public class StarIoExtManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Labels in the order the callbacks came; the tests compare the whole list through toString.
     */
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

        @Override
        public void didPrinterOnline() {
            events.add("online");
        }

        @Override
        public void didPrinterOffline() {
            events.add("offline");
        }

        @Override
        public void didPrinterPaperReady() {
            events.add("paper ready");
        }

        @Override
        public void didPrinterPaperEmpty() {
            events.add("paper empty");
        }

        @Override
        public void didPrinterCoverClose() {
            events.add("cover closed");
        }

        @Override
        public void didCashDrawerOpen() {
            events.add("drawer open");
        }

        @Override
        public void didCashDrawerClose() {
            events.add("drawer closed");
        }
    };

    // a Star printer on the network (the stand-in on 127.0.0.1) is found, polled and watched
    @Test
    public void aNetworkPrinterReportsItsStatusAndItsChangesToTheListener() throws Exception {
        StarPrinterPeer printer = new StarPrinterPeer();
        try {
            StarIoExtManager manager = new StarIoExtManager(StarIoExtManager.Type.Standard, "TCP:127.0.0.1", "", 10000, context);
            manager.setListener(listener);

            assertTrue(manager.connect());
            // The connect is expected to report the connection and then the first status it reads
            // (online, paper ready, cover closed, drawer closed), five events in all.
            awaitEvents(5);
            assertEquals("[connected, online, paper ready, cover closed, drawer closed]", events.toString());
            assertEquals(StarIoExtManager.Status.PrinterOnline, manager.getPrinterOnlineStatus());
            assertEquals(StarIoExtManager.Status.CashDrawerClose, manager.getCashDrawerOpenStatus());

            printer.setDrawerOpen(true);
            // Opening the drawer adds one event; emptying the paper then adds two, offline and
            // paper empty, in that order, for eight.
            awaitEvents(6);
            printer.setPaper(StarPrinterPeer.Paper.EMPTY);
            awaitEvents(8);
            assertEquals("[drawer open, offline, paper empty]", events.subList(5, 8).toString());
            assertEquals(StarIoExtManager.Status.CashDrawerOpen, manager.getCashDrawerOpenStatus());

            assertTrue(manager.disconnect());
            // After disconnect the manager holds no port.
            assertNull(manager.getPort());
        } finally {
            printer.close();
        }
    }

    // the status monitor polls once a second; its events reach the main looper
    private void awaitEvents(int count) throws InterruptedException {
        // Idles the main looper every 50 ms for up to 20 s so that callbacks posted there run,
        // then requires exactly count events, so extra callbacks fail the test as well.
        long deadline = System.currentTimeMillis() + 20000;
        while (events.size() < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, events.size());
    }

    /**
     * Builds a detach broadcast for a USB device; only the vendor id varies between calls.
     */
    private static Intent detached(int vendorId) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, 1, 0, 0, 0, "maker", "device", "1.0",
                new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        return new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device);
    }

    // a USB printer that is not plugged in: only a Star device's detach is taken for the printer's
    @Test
    public void aUsbPrinterReportsADetachOfAStarDeviceOnly() {
        StarIoExtManager manager = new StarIoExtManager(StarIoExtManager.Type.Standard, "USB:", "", 1000, context);
        manager.setListener(listener);

        // With a "USB:" port and no device attached, connect fails and reports one failure.
        assertFalse(manager.connect());
        context.sendBroadcast(detached(0x1234));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connect failed]", events.toString());

        // Only this vendor id produces a disconnected event; the 0x1234 detach above produced
        // none.
        context.sendBroadcast(detached(0x0519));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connect failed, disconnected]", events.toString());

        // After disconnect the same detach brings no event, so the count stays at 2.
        assertTrue(manager.disconnect());
        context.sendBroadcast(detached(0x0519));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
    }

    // no printer listens on this machine's loopback address
    @Test
    public void aPrinterThatDoesNotAnswerReportsAFailedConnectionAndNoUsbDetach() {
        StarIoExtManager manager = new StarIoExtManager(StarIoExtManager.Type.Standard, "TCP:127.0.0.1", "", 1000, context);
        manager.setListener(listener);

        // With nothing answering, connect returns false, reports one failure, and leaves no port
        // and an Invalid online status.
        assertFalse(manager.connect());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connect failed]", events.toString());
        assertNull(manager.getPort());
        assertEquals(StarIoExtManager.Status.Invalid, manager.getPrinterOnlineStatus());
        // a second connect while the receivers are registered is refused
        assertFalse(manager.connect());

        // a network printer is no USB device, not even a Star one
        context.sendBroadcast(detached(0x0519));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connect failed]", events.toString());

        // Only the first disconnect after the failed connect returns true.
        assertTrue(manager.disconnect());
        assertFalse(manager.disconnect());
    }
}
