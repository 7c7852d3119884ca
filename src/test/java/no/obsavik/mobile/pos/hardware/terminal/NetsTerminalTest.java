package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import eu.quamera.baxi.client.BaxiCtrl;
import eu.quamera.baxi.terminal.NetsTerminalPeer;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Subscription;

/**
 * A Nets terminal configured in the database, on BAXI's socket listener at the port given in the
 * config, with the loopback Nets terminal stand-in connected: purchase, refund and reconciliation
 * come back as the app's terminal events.
 */
@RunWith(RobolectricTestRunner.class)
public class NetsTerminalTest {

    private final BlockingQueue<CardTerminalEvent> events = new LinkedBlockingQueue<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private NetsTerminalPeer peer;
    private NetsTerminal terminal;

    @Before
    public void netsTerminalOnTheStandIn() throws Exception {
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        CardTerminalFactory.instance = null;
        // Port 0 lets the system pick a free port. The socket is closed at once so the listener
        // BAXI opens can bind that port.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Counter");
        config.setType("NETWORK");
        config.setProvider("NETS");
        // The IP property holds both host and port, as "host:port".
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.IP, "127.0.0.1:" + port));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // Subscriptions are made before the terminal is created, so every event it raises is
        // queued.
        subscribe(CardTerminalDisplayTextEvent.class);
        subscribe(CardTerminalPrintTextEvent.class);
        subscribe(CardTerminalTransactionCompleteEvent.class);
        subscribe(CardTerminalTransactionFailedEvent.class);

        terminal = (NetsTerminal) CardTerminalFactory.getInstance().getCardTerminal(config.getUuid());
        // The peer answers with terminal id 12345678; below, 1500000 is above 1000000 and is
        // declined with LIMIT EXCEEDED, while 12550 is approved.
        peer = new NetsTerminalPeer("12345678", 1000000);
        peer.connect(port, 10000);
        // the terminal's attributes have reached BAXI: it takes transactions from now on
        Field field = NetsTerminal.class.getDeclaredField("baxi");
        field.setAccessible(true);
        BaxiCtrl baxi = (BaxiCtrl) field.get(terminal);
        // Waits at most 500 rounds of 20 ms, about 10 s, for BAXI to report the peer's terminal
        // id.
        for (int i = 0; i < 500 && !"12345678".equals(baxi.getTerminalID()); i++) {
            Thread.sleep(20);
        }
        assertEquals("12345678", baxi.getTerminalID());
        assertTrue(terminal.isConnected());
    }

    @After
    public void tearDown() throws Exception {
        // Unsubscribing comes first, so events raised while the peer and terminal close never
        // reach the queue.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        if (peer != null) {
            peer.close();
        }
        if (terminal != null) {
            terminal.close();
        }
    }

    @Test
    public void purchaseRefundAndReconciliationComeBackAsTerminalEvents() throws Exception {
        TerminalRequest purchase = request(12550);
        assertEquals(1, terminal.purchase("order-1", purchase));
        CardTerminalPrintTextEvent receipt = next(CardTerminalPrintTextEvent.class);
        // 12550 hundredths is printed as 125,50, with a decimal comma.
        assertEquals("PURCHASE NOK 125,50 APPROVED", receipt.getPrintText());
        assertEquals(purchase.getUuid(), receipt.getRequestUuid());
        CardTerminalTransactionEvent done = next(CardTerminalTransactionCompleteEvent.class);
        assertEquals(12550, done.getTerminalResponse().getTotalAmount());
        assertEquals(3, done.getTerminalResponse().getIssuerId());
        assertEquals(purchase.getUuid(), done.getTerminalResponse().getUuid());
        assertEquals(terminal.getConfig().getUuid(), done.getTerminalUuid());
        // Bank mode is off again once the result has come.
        assertFalse(terminal.isInBankMode());

        // above the terminal's limit the purchase is declined and nothing is printed
        assertEquals(1, terminal.purchase("order-2", request(1500000)));
        CardTerminalTransactionEvent declined = next(CardTerminalTransactionFailedEvent.class);
        // next() takes events in order, so a receipt printed before the decline would fail this
        // step.
        assertEquals(2, declined.getTerminalResponse().getResult());
        assertEquals("LIMIT EXCEEDED", declined.getTerminalResponse().getRejectionReason());

        assertEquals(1, terminal.refund("order-1", request(5000)));
        assertEquals("RETURN NOK 50,00 APPROVED", next(CardTerminalPrintTextEvent.class).getPrintText());
        assertEquals(5000, next(CardTerminalTransactionCompleteEvent.class).getTerminalResponse().getTotalAmount());

        // a reconciliation is shown on the display and its report printed as it comes
        assertEquals(1, terminal.reconciliation("1"));
        // The display text has to come before the report.
        assertEquals("Avstemming..", next(CardTerminalDisplayTextEvent.class).getDisplayText());
        assertEquals("REPORT 3130 TERMINAL 12345678", next(CardTerminalPrintTextEvent.class).getPrintText());

        // the approved receipts are kept with their orders
        List<String> receipts = new ArrayList<>();
        // Rows are ordered by ID, that is, in the order they were inserted. The declined order-2
        // and the reconciliation report must not be there.
        try (Cursor c = ObsavikPOSApplication.getDbHelper().getWritableDatabase()
                .rawQuery("SELECT CONTENT FROM ORDER_RECEIPT WHERE ORDER_UUID = ? ORDER BY ID", new String[]{"order-1"})) {
            while (c.moveToNext()) {
                receipts.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("PURCHASE NOK 125,50 APPROVED", "RETURN NOK 50,00 APPROVED"), receipts);
        // An empty queue shows that no event beyond those checked was raised.
        assertTrue(events.isEmpty());
    }

    private static TerminalRequest request(int amount) {
        TerminalRequest request = new TerminalRequest();
        request.setUuid(UUIDUtil.getTimeBasedUUID().toString());
        request.setOperID("1");
        request.setTotalAmount(amount);
        return request;
    }

    private <T extends CardTerminalEvent> void subscribe(Class<T> type) {
        subscriptions.add(EventBus.getInstance().register(type).subscribe(events::add));
    }

    /** The next event, which must be of the given type. */
    private <T extends CardTerminalEvent> T next(Class<T> type) throws InterruptedException {
        // Waits up to 10 s. The first event in the queue must be of this exact type, so events
        // have to come in the expected order.
        CardTerminalEvent event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no " + type.getSimpleName(), event);
        assertEquals(type, event.getClass());
        return type.cast(event);
    }
}
