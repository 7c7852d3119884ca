package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalDisplayTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent;
import no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionFailedEvent;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import se.galdavel.PaymentApplicationService;

/**
 * A Galdavel (Carbon) terminal: the POS initialises the Carbon payment app (the stand-in service)
 * with the SSUD of its config, and a purchase and a refund run through it app to app, with the
 * payment app's prompts and the cardholder's receipt coming back on the EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public class GaldavelTerminalTest {

    private TerminalEvents events;
    private GaldavelTerminal terminal;

    @Before
    public void licensedInstallWithACarbonTerminal() {
        LicensedInstall.offline();
        // The payment app's balance is reset to 100000. After the purchase of 12050 it is 87950,
        // and after the refund of 2500 it is 90450. A purchase of 150000, more than it holds, is
        // declined.
        PaymentApplicationService.reset(100000);
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Carbon");
        config.setType("SERVICE");
        config.setProvider("GALDAVEL");
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.ADDITIONAL, "SSUD-1"));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // Collection starts before the activity is built, so events raised during startup are kept
        // too.
        events = new TerminalEvents();
        Robolectric.buildActivity(MainActivity.class).setup();
        terminal = (GaldavelTerminal) CardTerminalFactory.getInstance().getCardTerminal(config.getUuid());
        // The initialisation intent only reaches the payment app when runPaymentApp hands it over;
        // the terminal reports connected only after that.
        runPaymentApp();
        assertTrue(terminal.isConnected());
    }

    @After
    public void tearDown() {
        events.close();
    }

    @Test
    public void purchaseAndRefundRunThroughThePaymentApp() throws Exception {
        TerminalRequest purchase = request(12050);
        // Nothing is processed until runPaymentApp delivers the started intent.
        assertEquals(1, terminal.purchase("order-1", purchase));
        runPaymentApp();
        CardTerminalTransactionCompleteEvent paid = only(CardTerminalTransactionCompleteEvent.class);
        assertEquals(0, paid.getTerminalResponse().getResult());
        assertEquals(12050, paid.getTerminalResponse().getTotalAmount());
        assertEquals(3, paid.getTerminalResponse().getIssuerId());
        assertEquals(purchase.getUuid(), paid.getTerminalResponse().getUuid());
        assertTrue(only(CardTerminalPrintTextEvent.class).getPrintText().contains("NOK 120.50"));
        List<String> shown = new ArrayList<>();
        for (CardTerminalDisplayTextEvent event : events.of(CardTerminalDisplayTextEvent.class)) {
            shown.add(event.getDisplayText());
        }
        // The prompts have to arrive exactly in this order.
        assertEquals("[Present card, Processing, Approved]", shown.toString());
        assertEquals(100000 - 12050, PaymentApplicationService.getBalance());

        // Clearing the events makes the exactly-one checks in only() count the refund's events
        // alone.
        events.clear();
        TerminalRequest refund = request(2500);
        assertEquals(1, terminal.refund("order-1", refund));
        runPaymentApp();
        CardTerminalTransactionCompleteEvent refunded = only(CardTerminalTransactionCompleteEvent.class);
        assertEquals(2500, refunded.getTerminalResponse().getTotalAmount());
        assertEquals(refund.getUuid(), refunded.getTerminalResponse().getUuid());
        assertTrue(only(CardTerminalPrintTextEvent.class).getPrintText().startsWith("REFUND"));
        assertEquals(100000 - 12050 + 2500, PaymentApplicationService.getBalance());
    }

    @Test
    public void aPurchaseTheHostDeclinesEndsInAFailedEvent() throws Exception {
        TerminalRequest purchase = request(150000);
        terminal.purchase("order-2", purchase);
        runPaymentApp();
        CardTerminalTransactionFailedEvent failed = only(CardTerminalTransactionFailedEvent.class);
        // A decline gives result 2 with the reason; there is no completed event, no receipt and no
        // change to the balance.
        assertEquals(2, failed.getTerminalResponse().getResult());
        assertEquals("Declined by host", failed.getTerminalResponse().getRejectionReason());
        assertEquals(purchase.getUuid(), failed.getTerminalResponse().getUuid());
        assertEquals(0, events.of(CardTerminalTransactionCompleteEvent.class).size());
        assertEquals(0, events.of(CardTerminalPrintTextEvent.class).size());
        assertEquals(100000, PaymentApplicationService.getBalance());
    }

    private static TerminalRequest request(int amount) {
        TerminalRequest request = new TerminalRequest();
        request.setUuid(UUIDUtil.getTimeBasedUUID().toString());
        request.setOperID("1");
        request.setTotalAmount(amount);
        return request;
    }

    /** Hands the intents started for the Carbon payment app to its stand-in, then delivers its replies. */
    private static void runPaymentApp() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // Idling first runs posted work, so the intents it starts are queued before the loop reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            // Only intents for the payment app's package are served; any other started service is
            // taken off the queue and dropped.
            if (intent.getComponent() != null && "Galdavel.WestPA".equals(intent.getComponent().getPackageName())) {
                // Each intent gets a new service instance, run with flags 0 and start id 1.
                Robolectric.buildService(PaymentApplicationService.class, intent).create().startCommand(0, 1);
            }
            // Idling after each intent delivers the replies and queues any follow-up intents; the
            // loop ends when no intent is left.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T> T only(Class<T> type) {
        List<T> found = events.of(type);
        // Exactly one event of the type is required, and the type name is the failure message.
        assertEquals(type.getSimpleName(), 1, found.size());
        return found.get(0);
    }
}
