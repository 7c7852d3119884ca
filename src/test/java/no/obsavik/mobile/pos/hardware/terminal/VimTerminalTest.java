package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.solralio.vim.api.VimFactory;
import com.solralio.vim.api.common.CurrencyType;
import com.solralio.vim.api.configuration.VimConfig;
import com.solralio.vim.terminal.VimTerminalPeer;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Collections;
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
 * A card terminal on the VIM: the terminal stand-in connects in to the VIM's listening port, the
 * VimTerminal of its config logs in, and a purchase, a refund and a reconciliation run through it
 * with the terminal's display and print requests coming back on the EventBus.
 * The VIM's settings hold once per class loader and com.solralio.vim tests keep a VIM of their own,
 * so this class takes a sandbox of its own (its instrumentation config differs) and pins the VIM
 * to a free port before the app creates it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solralio.vim.internal.core")
public class VimTerminalTest {

    /**
     * The IP property holds this serial rather than an address; the peer below connects with the
     * same serial.
     */
    private static final String SERIAL = "SN-POS-1";

    private TerminalEvents events;
    private VimTerminalPeer peer;
    private int port;

    @Before
    public void licensedInstallWithAVimTerminal() throws Exception {
        LicensedInstall.offline();
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Counter");
        config.setType("NETWORK");
        config.setProvider("SOLRALIO VIM");
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.IP, SERIAL));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // Binding port 0 yields a free port number; the socket is closed again so the VIM can bind
        // that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // the first VIM created in a class loader fixes the settings of every later one
        VimFactory.createVim(new VimConfig.Builder()
                .logLocation(MainActivity.logsFolder() + "/")
                .defaultCurrency(CurrencyType.NOK)
                .terminalListeningPort(port)
                .build());
        // Subscribed before the activity starts, so no event posted during start-up is missed.
        events = new TerminalEvents();
    }

    @After
    public void tearDown() {
        events.close();
        // The peer is made inside the test, so it is still null if the test failed before that.
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void purchaseRefundAndReconciliationRunOnTheTerminalThatConnectsIn() throws Exception {
        // Started after the VIM above was created, so the app's VIM listens on that port.
        Robolectric.buildActivity(MainActivity.class).setup();
        VimTerminal terminal = (VimTerminal) CardTerminalFactory.getInstance().getCardTerminals().get(0);

        // Here the terminal side connects in to the POS, unlike a terminal the POS connects out
        // to.
        peer = new VimTerminalPeer(SERIAL, "POI-1");
        peer.setAskingEcr(true);
        assertTrue("terminal not accepted", connect(peer));
        // An accepted connection is not yet logged in; wait for the terminal to report connected.
        TerminalEvents.await(() -> terminal.isConnected());

        TerminalRequest purchase = new TerminalRequest();
        purchase.setUuid(UUID.randomUUID().toString());
        purchase.setTotalAmount(12500);
        terminal.purchase(null, purchase);
        CardTerminalTransactionCompleteEvent paid = events.await(CardTerminalTransactionCompleteEvent.class, 1);
        assertEquals(0, paid.getTerminalResponse().getResult());
        assertEquals(12500, paid.getTerminalResponse().getTotalAmount());
        assertEquals(purchase.getUuid(), paid.getTerminalResponse().getUuid());
        assertTrue(events.await(CardTerminalDisplayTextEvent.class, 1).getDisplayText().startsWith("Amount 125"));
        assertTrue(events.await(CardTerminalPrintTextEvent.class, 1).getPrintText().length() > 0);
        // The connection stays up after a completed purchase.
        assertTrue(terminal.isConnected());

        // a refund answers a password prompt only and cancels a confirmation, so the terminal asks nothing now
        peer.setAskingEcr(false);
        TerminalRequest refund = new TerminalRequest();
        refund.setTotalAmount(5000);
        terminal.refund(null, refund);
        CardTerminalTransactionCompleteEvent refunded = events.await(CardTerminalTransactionCompleteEvent.class, 2);
        assertEquals(5000, refunded.getTerminalResponse().getTotalAmount());
        assertEquals(refund.getUuid(), refunded.getTerminalResponse().getUuid());
        // The last print is the refund's: 5000 minor units print as "REFUND 50.00", and trim drops
        // the whitespace around it.
        assertEquals("REFUND 50.00", events.of(CardTerminalPrintTextEvent.class).get(events.of(CardTerminalPrintTextEvent.class).size() - 1).getPrintText().trim());

        terminal.reconciliation(UUID.randomUUID().toString());
        // Read straight after the call with no wait, so the text must be posted before
        // reconciliation returns.
        assertEquals("Avstemming..", events.of(CardTerminalDisplayTextEvent.class).get(events.of(CardTerminalDisplayTextEvent.class).size() - 1).getDisplayText());
        TerminalEvents.await(() -> received("ReconciliationRequest") != null);
        assertEquals("AcquirerReconciliation", received("ReconciliationRequest").get("ReconciliationType").getAsString());
        assertEquals(0, events.of(CardTerminalTransactionFailedEvent.class).size());
    }

    private boolean connect(VimTerminalPeer peer) throws Exception {
        // Retries every 50 ms until the listener accepts, for at most 15 s.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            try {
                return peer.connect("127.0.0.1", port, 15_000);
            } catch (ConnectException e) {
                // the VIM's listener may not have bound its port yet
                if (System.currentTimeMillis() > end) {
                    // After the deadline the last refusal is thrown, failing the test.
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /**
     * The inner object named body, one level down in the first received message that holds it;
     * null when none does.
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
