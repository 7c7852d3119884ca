package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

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
import se.galdavel.EpasTerminalPeer;

/**
 * A Galdavel EPAS terminal configured in the database, at the address in its config, on the
 * loopback EPAS terminal stand-in: a purchase and a refund come back as the app's terminal events.
 */
@RunWith(RobolectricTestRunner.class)
public class GaldavelEpasTerminalTest {

    /** The port the EPAS terminal listens on. */
    private static final int TERMINAL_PORT = 3000;

    /**
     * Events arrive on other threads, so they go into a blocking queue that next() polls.
     */
    private final BlockingQueue<CardTerminalEvent> events = new LinkedBlockingQueue<>();
    private final List<Subscription> subscriptions = new ArrayList<>();
    private EpasTerminalPeer peer;
    private GaldavelEpasTerminal terminal;

    @Before
    public void epasTerminalOnTheStandIn() throws Exception {
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        CardTerminalFactory.instance = null;
        // The peer starts with a balance of 500.00. The purchase of 120.50 leaves 379.50, and the
        // refund of 25.00 brings it to 404.50.
        peer = new EpasTerminalPeer("500.00", TERMINAL_PORT);
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Counter");
        config.setType("NETWORK");
        config.setProvider("GALDAVEL EPAS");
        Map<CardTerminalProperty, String> properties = new HashMap<>();
        properties.put(CardTerminalProperty.IP, "127.0.0.1");
        properties.put(CardTerminalProperty.ADDITIONAL, "T100");
        config.setConnectionProperties(properties);
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // Subscriptions are made before the factory creates the terminal, so no event from its
        // connect and login is missed.
        subscribe(CardTerminalDisplayTextEvent.class);
        subscribe(CardTerminalPrintTextEvent.class);
        subscribe(CardTerminalTransactionCompleteEvent.class);
        subscribe(CardTerminalTransactionFailedEvent.class);

        terminal = (GaldavelEpasTerminal) CardTerminalFactory.getInstance().getCardTerminal(config.getUuid());
        // the terminal connects and logs in on its own
        Field connected = GaldavelEpasTerminal.class.getDeclaredField("connected");
        connected.setAccessible(true);
        // Waits at most 1000 rounds of 20 ms, about 20 s, idling the main looper each round.
        for (int i = 0; i < 1000 && !connected.getBoolean(terminal); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(connected.getBoolean(terminal));
        // The login has to be the first message the peer receives.
        assertEquals("LoginRequest", peer.getReceived().get(0));
    }

    @After
    public void tearDown() throws Exception {
        // Unsubscribing comes first, so events raised while the terminal and peer close never
        // reach the queue.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        if (terminal != null) {
            terminal.close();
        }
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void purchaseAndRefundComeBackAsTerminalEvents() throws Exception {
        TerminalRequest purchase = request(12050);
        // The return value only acknowledges the request; the outcome arrives later as events.
        assertEquals(1, terminal.purchase("order-1", purchase));

        List<String> display = new ArrayList<>();
        // the cardholder's receipt comes before the result
        CardTerminalPrintTextEvent receipt = next(CardTerminalPrintTextEvent.class, display, false);
        assertTrue(receipt.getPrintText().contains("KORTINNEHAVERS KOPI"));
        // Amounts are in hundredths, so 12050 prints as 120.50.
        assertTrue(receipt.getPrintText().contains("120.50"));
        CardTerminalTransactionEvent done = next(CardTerminalTransactionCompleteEvent.class, display, true);
        assertEquals(0, done.getTerminalResponse().getResult());
        assertEquals(12050, done.getTerminalResponse().getTotalAmount());
        assertEquals(purchase.getUuid(), done.getTerminalResponse().getUuid());
        assertEquals(terminal.getConfig().getUuid(), done.getTerminalUuid());
        // the terminal's prompts before the receipt
        assertTrue(display.contains("PRESENT CARD"));
        assertEquals(new BigDecimal("379.50"), peer.getBalance());

        display.clear();
        assertEquals(1, terminal.refund("order-1", request(2500)));
        assertTrue(next(CardTerminalPrintTextEvent.class, display, false).getPrintText().contains("25.00"));
        assertEquals(2500, next(CardTerminalTransactionCompleteEvent.class, display, true).getTerminalResponse().getTotalAmount());
        // The refund prompt starts with "REFUND 25" for the amount of 2500.
        assertTrue(display.stream().anyMatch(text -> text.startsWith("REFUND 25")));
        assertEquals(new BigDecimal("404.50"), peer.getBalance());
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

    /**
     * The next event other than a display text, which must be of the given type; display texts
     * on the way are added to display. The main looper, where results are handed over, runs only
     * when mainLooper is set.
     */
    private <T extends CardTerminalEvent> T next(Class<T> type, List<String> display, boolean mainLooper) throws InterruptedException {
        // When the queue stays empty this gives up after 1000 rounds of 20 ms.
        for (int i = 0; i < 1000; i++) {
            if (mainLooper) {
                idle();
            }
            CardTerminalEvent event = events.poll();
            if (event == null) {
                Thread.sleep(20);
            } else if (event instanceof CardTerminalDisplayTextEvent) {
                display.add(((CardTerminalDisplayTextEvent) event).getDisplayText());
            } else {
                // Any event other than a display text ends the wait, so an event out of order
                // fails here instead of being skipped.
                assertEquals(type, event.getClass());
                return type.cast(event);
            }
        }
        // Asserting that null is not null always fails, reporting the missing type; the return
        // after it is never reached.
        assertNotNull("no " + type.getSimpleName(), null);
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
