package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solralio.payment_sdk.PaymentSdk;

import java.util.Collections;
import java.util.UUID;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.db.DbAPI;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * A SOLRALIO VIS terminal: its VisTerminal drives the Payment SDK, whose native core and payment
 * device are the stand-in (stubs/com/solralio/payment_sdk/core); payments and a refund come back
 * on the EventBus with the device's receipt to print.
 */
@RunWith(RobolectricTestRunner.class)
public class VisTerminalTest {

    private TerminalEvents events;

    @Before
    public void licensedInstallWithAVisTerminal() {
        LicensedInstall.offline();
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Counter");
        config.setType("NETWORK");
        config.setProvider("SOLRALIO VIS");
        // The IP property points the terminal at the local host.
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.IP, "127.0.0.1"));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        events = new TerminalEvents();
    }

    @After
    public void tearDown() {
        events.close();
    }

    @Test
    public void paymentsAndARefundRunThroughThePaymentSdk() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        VisTerminal terminal = (VisTerminal) CardTerminalFactory.getInstance().getCardTerminals().get(0);
        // the terminal's SDK connects, logs in and opens a session on its own
        TerminalEvents.await(() -> sdk(terminal) != null && sdk(terminal).getTransactionManager().getTransaction() != null);

        TerminalRequest purchase = request(12500);
        terminal.purchase(null, purchase);
        TerminalResponse paid = events.await(CardTerminalTransactionCompleteEvent.class, 1).getTerminalResponse();
        assertEquals(0, paid.getResult());
        assertEquals(12500, paid.getTotalAmount());
        assertEquals(purchase.getUuid(), paid.getUuid());
        assertEquals(3, paid.getIssuerId());
        // 12500 minor units print as "AMOUNT 125.00".
        assertTrue(events.await(CardTerminalPrintTextEvent.class, 1).getPrintText().contains("AMOUNT 125.00"));

        // the device's test card has 1000.00; 875.00 are left
        TerminalEvents.await(() -> !terminal.isInBankMode());
        // 90000 is 900.00, more than the 875.00 left after the 125.00 purchase, so it is declined.
        terminal.purchase(null, request(90000));
        // Count 1, because the decline is the first failure of the test.
        TerminalResponse declined = events.await(CardTerminalTransactionFailedEvent.class, 1).getTerminalResponse();
        assertEquals(2, declined.getResult());
        assertEquals("Declined: insufficient funds", declined.getResultData());

        TerminalEvents.await(() -> !terminal.isInBankMode());
        TerminalRequest refund = request(5000);
        terminal.refund(null, refund);
        // Count 2, because the first purchase's completion is the first.
        TerminalResponse refunded = events.await(CardTerminalTransactionCompleteEvent.class, 2).getTerminalResponse();
        assertEquals(5000, refunded.getTotalAmount());
        assertEquals(refund.getUuid(), refunded.getUuid());
        // The second print is the refund's receipt.
        assertTrue(events.await(CardTerminalPrintTextEvent.class, 2).getPrintText().startsWith("REFUND\n"));

        // after close the SDK has no session: a payment is not sent and fails at once
        TerminalEvents.await(() -> !terminal.isInBankMode());
        terminal.close();
        // Closing ends the session asynchronously; wait until the transaction is gone.
        TerminalEvents.await(() -> sdk(terminal).getTransactionManager().getTransaction() == null);
        terminal.purchase(null, request(1000));
        // Count 2, because the decline above is the first failure.
        assertEquals("No session", events.await(CardTerminalTransactionFailedEvent.class, 2).getTerminalResponse().getResultData());
        // The request was never sent, so bank mode was left at once.
        assertFalse(terminal.isInBankMode());
    }

    private static PaymentSdk sdk(VisTerminal terminal) {
        // Reads the private field paymentSdk by name; renaming that field breaks this helper.
        return ReflectionHelpers.getField(terminal, "paymentSdk");
    }

    /**
     * Each request gets a fresh uuid, so its response can be matched by uuid.
     */
    private static TerminalRequest request(int amount) {
        TerminalRequest request = new TerminalRequest();
        request.setUuid(UUID.randomUUID().toString());
        request.setTotalAmount(amount);
        return request;
    }
}
