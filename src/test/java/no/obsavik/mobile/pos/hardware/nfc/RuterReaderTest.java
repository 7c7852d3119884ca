/*
 * Drives the app's travel-card path end to end under Robolectric. A shadow of the USB connection
 * plays a card reader holding whatever ATR the test puts on it. The main screen is built over that
 * device, and the events posted for a read or a removed card are collected from the event bus.
 * Before building the activity, each test resets the handler and manager singletons, the shadow's
 * static card state and the parameters that point at a fresh local card server. The last two tests
 * skip the screen and send single page-read frames through a transmitter on slot 0.
 */
package no.obsavik.mobile.pos.hardware.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.acs.smartcard.Reader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obnelin.nod.client.listener.APDUListenerException;
import org.obnelin.nod.server.NodServerStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.nfc.ruter.AcrNfcTransmitter;
import no.obsavik.mobile.pos.hardware.nfc.ruter.AcrReaderHandler;
import no.obsavik.mobile.pos.hardware.nfc.ruter.NodNfcManager;
import no.obsavik.mobile.pos.hardware.nfc.ruter.NodUltralight;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardAbsentEvent;
import no.obsavik.mobile.pos.hardware.nfc.ruter.RuterCardReadEvent;
import no.obsavik.mobile.pos.hardware.nfc.ruter.TravelCardIdentifiers;
import no.obsavik.mobile.pos.hardware.nfc.ruter.UltralightAPDUProcessor;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import rx.Subscription;

/**
 * The Ruter travel card reader as the main screen opens it: a card put on the ACS reader is read
 * through the NOD server (a loopback stand-in) and reported on the event bus for the Ruter
 * dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RuterReaderTest.CcidReader.class)
public class RuterReaderTest {

    /**
     * A CCID contactless reader on the USB connection: it answers power-on with the ATR of the card
     * lying on it and reports a card put on or taken off on its interrupt endpoint.
     */
    @Implements(UsbDeviceConnection.class)
    public static class CcidReader {
        /**
         * These fields are static and volatile because Robolectric creates the shadow instance,
         * while the test thread writes them and transfers may run on another thread. A null card
         * means no card is on the reader.
         */
        static volatile byte[] card;
        /**
         * This is the data returned for a command whose first byte is 0x6F. While it is null, such
         * a command gets status 0x40 and no data.
         */
        static volatile byte[] cardAnswer;
        /**
         * Set by put and cleared by the next interrupt-endpoint read, so each put is reported
         * once.
         */
        static volatile boolean slotChanged;
        /**
         * Each OUT transfer queues one reply and each IN transfer takes the oldest one, which
         * pairs every command with its answer.
         */
        private final Deque<byte[]> answers = new ArrayDeque<>();

        /**
         * Tests that assign card directly skip this flag: they change what commands return without
         * raising a slot notification.
         */
        static void put(byte[] atr) {
            card = atr;
            slotChanged = true;
        }

        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface usbInterface) {
            return true;
        }

        @Implementation
        protected void close() {
        }

        /**
         * Serves all three endpoints. Interrupt reads report slot changes, OUT writes queue a
         * reply built from the card state at write time, and IN reads return the oldest queued
         * reply, or -1 if none is waiting.
         */
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                // With nothing to report, it waits 20 ms and returns 0 bytes, so a caller polling
                // in a loop does not spin.
                if (!slotChanged) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    return 0;
                }
                slotChanged = false;
                // For example, put(ULTRALIGHT_ATR) makes the next interrupt read fill {0x50, 0x03}
                // and return 2, while put(null) gives {0x50, 0x02}.
                buffer[0] = 0x50;
                buffer[1] = (byte) (card != null ? 0x03 : 0x02);
                return 2;
            }
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                answers.add(answer(buffer));
                return length;
            }
            byte[] answer = answers.poll();
            if (answer == null) {
                return -1;
            }
            System.arraycopy(answer, 0, buffer, 0, answer.length);
            return answer.length;
        }

        /**
         * Builds a reply frame: byte 0 is 0x80, byte 1 the data length, bytes 5 and 6 copied from
         * the command, byte 7 the status, and the data from byte 10. Without a card every command
         * gets 0x42; with one, 0x62 returns the ATR, 0x63 gives status 0x01, 0x6F returns
         * cardAnswer if set, and anything else gets 0x40. With cardAnswer {0x63, 0x00}, a 0x6F
         * command yields a 12-byte frame with byte 1 = 2.
         */
        private byte[] answer(byte[] command) {
            byte[] atr = card;
            byte[] data = new byte[0];
            int status;
            if (atr == null) {
                status = 0x42;
            } else if (command[0] == 0x62) {
                data = atr;
                status = 0x00;
            } else if (command[0] == 0x63) {
                status = 0x01;
            } else if (command[0] == 0x6F && cardAnswer != null) {
                data = cardAnswer;
                status = 0x00;
            } else {
                status = 0x40;
            }
            byte[] answer = new byte[10 + data.length];
            answer[0] = (byte) 0x80;
            answer[1] = (byte) data.length;
            answer[5] = command[5];
            answer[6] = command[6];
            answer[7] = (byte) status;
            System.arraycopy(data, 0, answer, 10, data.length);
            return answer;
        }
    }

    private NodServerStandIn nodServer;
    private ActivityController<MainActivity> controller;
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Subscription> subscriptions = new ArrayList<>();

    /**
     * The bulk IN (0x81), bulk OUT (0x02) and interrupt IN (0x83) endpoints give bulkTransfer the
     * three cases it tells apart, by type and by direction.
     */
    private static UsbDevice acsReader() {
        UsbInterface ccid = new UsbInterface(0, 0, "ccid", UsbConstants.USB_CLASS_CSCID, 0, 0);
        ccid.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 10)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{ccid});
        return new UsbDevice.Builder("/dev/bus/usb/001/007", 0x072F, 0x2200, 0, 0, 0, "ACS", "ACR1252U", "1.0",
                new UsbConfiguration[]{configuration}, "SN7", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN7";
                    }
                });
    }

    @Before
    public void start() throws Exception {
        // Both singletons are cleared so nothing an earlier test created is reused.
        ReflectionHelpers.setStaticField(AcrReaderHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(NodNfcManager.class, "instance", null);
        CcidReader.card = null;
        CcidReader.cardAnswer = null;
        CcidReader.slotChanged = false;
        nodServer = new NodServerStandIn();
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENCE");
        DbAPI.Parameters.putString("NOD_SERVER_URL", nodServer.getUrl());
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The device is registered with permission granted before the main screen starts.
        Shadows.shadowOf(usbManager).addOrUpdateUsbDevice(acsReader(), true);
        // Subscribers are in place before setup, so no event posted during or after it is missed.
        subscriptions.add(EventBus.getInstance().register(RuterCardReadEvent.class).subscribe(events::add));
        subscriptions.add(EventBus.getInstance().register(RuterCardAbsentEvent.class).subscribe(events::add));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Closes the handler's reader, taken by reflection, before the activity is torn down, the
     * subscriptions dropped and the card server stopped.
     */
    @After
    public void stop() {
        ((Reader) ReflectionHelpers.getField(AcrReaderHandler.getInstance(), "reader")).close();
        controller.pause().stop().destroy();
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        nodServer.stop();
    }

    /**
     * Polls up to 200 times at 50 ms, about 10 s, for at least count events and returns the
     * count-th one. On timeout, get throws IndexOutOfBoundsException and fails the test. Counts
     * add up over a test, so the third event is awaitEvent(3).
     */
    private Object awaitEvent(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(50);
        }
        return events.get(count - 1);
    }

    @Test
    public void aTravelCardPutOnTheReaderIsReadThroughTheNodServer() throws Exception {
        // The order group is written before the card is put down, so the read that put triggers
        // already reports it.
        AcrReaderHandler.getInstance().writeNodOrderGroupIdOnCard(2, "G-1001");

        CcidReader.put(TravelCardIdentifiers.ULTRALIGHT_ATR);

        RuterCardReadEvent read = (RuterCardReadEvent) awaitEvent(1);
        assertEquals(2, read.getCardType());
        // the card image the NOD server holds: "G-1001" in hex
        assertEquals("472D31303031", read.getContent());
        assertEquals(2, AcrReaderHandler.getInstance().getType());
        assertEquals("472D31303031", AcrReaderHandler.getInstance().getContent());
    }

    @Test
    public void aDesfireCardIsReadAgainOnRequestAndForgottenWhenTakenOff() throws Exception {
        CcidReader.put(TravelCardIdentifiers.DESFIRE_ATR);
        RuterCardReadEvent first = (RuterCardReadEvent) awaitEvent(1);
        assertEquals(1, first.getCardType());
        assertEquals("", first.getContent());

        // the write dialog puts an order group on the card and reads it back
        AcrReaderHandler.getInstance().writeNodOrderGroupIdOnCard(1, "D-7");
        // This read is asked for explicitly with no slot change, so its event is the second one.
        AcrReaderHandler.getInstance().readCardPresented();
        assertEquals("442D37", ((RuterCardReadEvent) awaitEvent(2)).getContent());

        // Taking the card off raises a slot change with no card, which must clear the handler's
        // type and content.
        CcidReader.put(null);
        assertEquals(RuterCardAbsentEvent.class, awaitEvent(3).getClass());
        assertEquals(0, AcrReaderHandler.getInstance().getType());
        assertNull(AcrReaderHandler.getInstance().getContent());
    }

    @Test
    public void aCardOfAnotherKindIsNotRead() {
        // The card is assigned without a slot change, so only the explicit read sees the truncated
        // ATR of four bytes.
        CcidReader.card = Arrays.copyOf(TravelCardIdentifiers.DESFIRE_ATR, 4);

        assertThrows(RuntimeException.class, () -> AcrReaderHandler.getInstance().readCardPresented());
        assertEquals(0, AcrReaderHandler.getInstance().getType());
        assertEquals(0, events.size());
    }

    // with no card on the reader the frame fails as the NOD client expects, and every later one is refused
    @Test
    public void anUltralightFrameWithoutTheCardFailsAndLaterFramesAreRefused() {
        // Uses the app's reader directly, without the handler's card detection. With card null,
        // every reply carries status 0x42.
        Reader reader = (Reader) ReflectionHelpers.getField(AcrReaderHandler.getInstance(), "reader");
        UltralightAPDUProcessor processor = new UltralightAPDUProcessor(new AcrNfcTransmitter(reader, 0));
        byte[] read = { NodUltralight.READ.getCommand(), 4 };

        assertThrows(APDUListenerException.class, () -> processor.APDUFrame(read, false, null));
        assertEquals("Previous APDU frame failed. Will ignore this frame.",
                assertThrows(APDUListenerException.class, () -> processor.APDUFrame(read, false, null)).getMessage());
    }

    // a page read that the reader answers with its failure status (63 00) fails; it is no page data
    @Test
    public void anUltralightPageReadThatTheReaderReportsFailedFails() {
        // The card is set without notification, so the 0x6F command returns the two cardAnswer
        // bytes with status 0x00.
        CcidReader.card = TravelCardIdentifiers.ULTRALIGHT_ATR;
        CcidReader.cardAnswer = new byte[]{0x63, 0x00};
        Reader reader = (Reader) ReflectionHelpers.getField(AcrReaderHandler.getInstance(), "reader");
        UltralightAPDUProcessor processor = new UltralightAPDUProcessor(new AcrNfcTransmitter(reader, 0));

        assertThrows(APDUListenerException.class,
                () -> processor.APDUFrame(new byte[]{NodUltralight.READ.getCommand(), 4}, false, null));
    }
}
