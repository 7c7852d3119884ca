package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.solralio.vim.terminal.VimTerminalPeer;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A SOLRALIO terminal: the POS connects through the VIM to the terminal at the address of its
 * config (the stand-in listening on 127.0.0.1), logs in, and a purchase, a refund and a
 * reconciliation run through it with the terminal's display and print requests coming back on the
 * EventBus. The VIM's settings hold once per class loader, so this class takes a sandbox of its
 * own (its instrumentation config differs from the other VIM tests').
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solralio.vim.internal.ids")
public class SolralioPimTest {

    /**
     * Collects the display, print, completion and failure events from the bus; closed after each
     * test.
     */
    private TerminalEvents events;
    private VimTerminalPeer peer;
    private SolralioPim terminal;

    @Before
    public void licensedInstallWithASolralioTerminal() throws Exception {
        LicensedInstall.offline();
        peer = new VimTerminalPeer("SN-PIM-1", "POI-2");
        // Port 0 asks for any free port; the port actually bound comes back and goes into the
        // config's address.
        int port = peer.listen("127.0.0.1", 0);
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Counter");
        config.setType("NETWORK");
        config.setProvider("SOLRALIO");
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.IP, "127.0.0.1:" + port));
        // Saved before the activity starts; the terminal is then looked up by this config's uuid.
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // Subscribed before the activity starts, so no event posted during start-up is missed.
        events = new TerminalEvents();
        Robolectric.buildActivity(MainActivity.class).setup();
        terminal = (SolralioPim) CardTerminalFactory.getInstance().getCardTerminal(config.getUuid());
        // The connection and login run off the test thread; no request is sent until the terminal
        // reports connected, at most 15 s.
        TerminalEvents.await(() -> terminal.isConnected());
    }

    @After
    public void tearDown() {
        // Unsubscribing keeps the bus from adding later tests' events to this collector; closing
        // the peer frees its port.
        events.close();
        peer.close();
    }

    @Test
    public void purchaseRefundAndReconciliationRunOnTheTerminalThePosConnectsTo() throws Exception {
        peer.setAskingEcr(true);
        TerminalRequest purchase = new TerminalRequest();
        purchase.setUuid(UUID.randomUUID().toString());
        purchase.setTotalAmount(12500);
        terminal.purchase(null, purchase);
        // Count 1 is the first completion event of the test, here the purchase's.
        CardTerminalTransactionCompleteEvent paid = events.await(CardTerminalTransactionCompleteEvent.class, 1);
        assertEquals(0, paid.getTerminalResponse().getResult());
        assertEquals(12500, paid.getTerminalResponse().getTotalAmount());
        assertEquals(purchase.getUuid(), paid.getTerminalResponse().getUuid());
        // Amounts are in minor units: 12500 is shown as "Amount 125...".
        assertTrue(events.await(CardTerminalDisplayTextEvent.class, 1).getDisplayText().startsWith("Amount 125"));
        assertTrue(events.await(CardTerminalPrintTextEvent.class, 1).getPrintText().length() > 0);

        // a refund answers a password prompt only and cancels a confirmation, so the terminal asks nothing now
        peer.setAskingEcr(false);
        TerminalRequest refund = new TerminalRequest();
        refund.setTotalAmount(5000);
        terminal.refund(null, refund);
        // Count 2, because the purchase's completion event is the first.
        CardTerminalTransactionCompleteEvent refunded = events.await(CardTerminalTransactionCompleteEvent.class, 2);
        assertEquals(5000, refunded.getTerminalResponse().getTotalAmount());
        // No uuid was set on the refund; the response must carry the same value the request holds
        // after the call.
        assertEquals(refund.getUuid(), refunded.getTerminalResponse().getUuid());

        terminal.reconciliation(UUID.randomUUID().toString());
        List<CardTerminalDisplayTextEvent> shown = events.of(CardTerminalDisplayTextEvent.class);
        // Read straight after the call with no wait, so the text must be posted before
        // reconciliation returns.
        assertEquals("Avstemming..", shown.get(shown.size() - 1).getDisplayText());
        // The request reaches the peer asynchronously; wait until it is in the peer's received
        // messages.
        TerminalEvents.await(() -> received("ReconciliationRequest") != null);
        assertEquals("AcquirerReconciliation", received("ReconciliationRequest").get("ReconciliationType").getAsString());
        // Over the whole run, no transaction ended in a failure.
        assertEquals(0, events.of(CardTerminalTransactionFailedEvent.class).size());
    }

    @Test
    public void aRefusedPurchaseEndsInAFailedEvent() throws Exception {
        peer.setRefusing(true);
        TerminalRequest purchase = new TerminalRequest();
        purchase.setUuid(UUID.randomUUID().toString());
        purchase.setTotalAmount(4000);
        terminal.purchase(null, purchase);
        CardTerminalTransactionFailedEvent failed = events.await(CardTerminalTransactionFailedEvent.class, 1);
        assertNotEquals(0, failed.getTerminalResponse().getResult());
        assertEquals(purchase.getUuid(), failed.getTerminalResponse().getUuid());
        assertEquals(0, events.of(CardTerminalTransactionCompleteEvent.class).size());
    }

    /**
     * The inner object named body, one level down in the first received message that holds it,
     * e.g. {"X":{"ReconciliationRequest":{...}}}; null when no message holds it.
     */
    private JsonObject received(String body) {
        for (JsonObject message : peer.getReceived()) {
            for (String key : message.keySet()) {
                if (message.get(key).isJsonObject() && message.getAsJsonObject(key).has(body)) {
                    return message.getAsJsonObject(key).getAsJsonObject(body);
                }
            }
        }
        return null;
    }
}
