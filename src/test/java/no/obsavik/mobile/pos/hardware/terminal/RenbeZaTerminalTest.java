package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import io.renbeza.ServerService;
import io.renbeza.client.Renbeza;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Renbeza app on the same device, reached through the Renbeza SDK: a purchase, a refund and a
 * reconciliation through the RenbeZaTerminal of a stored config, with the results coming back on
 * the EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class RenbeZaTerminalTest {

    private TerminalEvents events;
    private ServerService host;

    @Before
    public void renbezaAppBesideThePos() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName("io.renbeza", "io.renbeza.ServerService");
        // The service is created here, and its binder is what bindService returns for the Renbeza
        // component.
        host = Robolectric.setupService(ServerService.class);
        // The package manager has to know the component for the bind to resolve.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app).setComponentNameAndServiceForBindService(component, host.onBind(new Intent()));
        // Unbinding then does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // These parameters are set before the test creates the terminal.
        DbAPI.Parameters.putString("RENBEZA_INTEGRATOR_ID", "integrator");
        DbAPI.Parameters.putString("RENBEZA_MERCHANT", "merchant");
        DbAPI.Parameters.putString("RENBEZA_CREDENTIALS", "0a1b");
        // The factory is cleared so the config saved in the test is the only one.
        CardTerminalFactory.instance = null;
        events = new TerminalEvents();
    }

    @After
    public void tearDown() {
        events.close();
        Renbeza.disposeClient();
        host.onDestroy();
    }

    @Test
    public void purchaseRefundAndReconciliationAreProcessedByTheRenbezaApp() throws Exception {
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Renbeza");
        config.setType("SERVICE");
        config.setProvider("RENBEZA");
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.ADDITIONAL, ""));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // After the reset this test's config is the only one, so the first terminal is the Renbeza
        // one.
        RenbeZaTerminal terminal = (RenbeZaTerminal) CardTerminalFactory.getInstance().getCardTerminals().get(0);

        TerminalRequest purchase = request(12500);
        terminal.purchase(null, purchase);
        // Bank mode is on right after the call, before any result, and off again once the result
        // has come.
        assertTrue(terminal.isInBankMode());
        assertEquals("Processing..", events.of(CardTerminalDisplayTextEvent.class).get(0).getDisplayText());
        TerminalResponse paid = awaitResult(1);
        assertEquals(0, paid.getResult());
        assertEquals(12500, paid.getTotalAmount());
        assertEquals(purchase.getUuid(), paid.getUuid());
        assertTrue(paid.getTruncatedPan().startsWith("****"));
        assertFalse(terminal.isInBankMode());
        String receipt = events.of(CardTerminalPrintTextEvent.class).get(0).getPrintText();
        assertTrue(receipt, receipt.contains("NOK 12500"));

        // the Renbeza app refuses a refund above what the batch holds
        terminal.refund(null, request(20000));
        // awaitResult counts every transaction event since the start, failed ones included, so n
        // runs 1, 2, 3.
        TerminalResponse refused = awaitResult(2);
        assertEquals(2, refused.getResult());
        // The batch holds 12500 from the purchase, so a refund of 20000 is refused, while 5000 is
        // accepted below.
        assertTrue(refused.getResultData(), refused.getResultData().startsWith("refund above batch total: 20000"));
        assertTrue(events.last() instanceof CardTerminalTransactionFailedEvent);

        TerminalRequest refund = request(5000);
        terminal.refund(null, refund);
        TerminalResponse refunded = awaitResult(3);
        assertEquals(0, refunded.getResult());
        assertEquals(5000, refunded.getTotalAmount());
        assertEquals(refund.getUuid(), refunded.getUuid());

        terminal.reconciliation(UUID.randomUUID().toString());
        long end = System.currentTimeMillis() + 10_000;
        // Waits at most 10 s for the third print event, the report.
        while (events.of(CardTerminalPrintTextEvent.class).size() < 3 && System.currentTimeMillis() < end) {
            idle();
        }
        List<CardTerminalPrintTextEvent> printed = events.of(CardTerminalPrintTextEvent.class);
        // the receipts of the purchase and the refund, then the report
        assertEquals(3, printed.size());
        // Only the report's presence is checked, not its text.
        assertTrue(printed.get(2).getPrintText(), printed.get(2).getPrintText().length() > 0);
    }

    private static TerminalRequest request(int amount) {
        TerminalRequest request = new TerminalRequest();
        request.setUuid(UUID.randomUUID().toString());
        request.setTotalAmount(amount);
        return request;
    }

    /** The response of the n-th transaction event, with the main looper run until it comes (at most 10 s). */
    private TerminalResponse awaitResult(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (events.of(CardTerminalTransactionEvent.class).size() < n && System.currentTimeMillis() < end) {
            idle();
        }
        List<CardTerminalTransactionEvent> results = events.of(CardTerminalTransactionEvent.class);
        assertTrue("no answer", results.size() >= n);
        return results.get(n - 1).getTerminalResponse();
    }

    private static void idle() throws InterruptedException {
        // idleFor moves the looper clock on by 10 ms so delayed tasks run, and the sleep gives
        // threads outside the looper real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }
}
