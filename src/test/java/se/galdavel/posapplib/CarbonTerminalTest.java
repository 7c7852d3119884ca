/*
 * Exercises CarbonTerminal against PaymentApplicationService inside Robolectric. The test class is
 * itself the handler for initialisation, notifications, transactions and card verification,
 * collecting every callback into lists that the assertions read by index. The terminal sends
 * requests as started service intents. runPaymentService runs each one through the service and
 * then idles the main looper so the broadcast replies reach the terminal. A terminal must be
 * registered before it sends anything, and a purchase succeeds only after a successful initialise.
 * The balance is reset to 100000 before each test so that charges can be checked by subtraction.
 */
package se.galdavel.posapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import se.galdavel.PaymentApplicationService;

@RunWith(RobolectricTestRunner.class)
public class CarbonTerminalTest implements InitialisationResponseHandler, NotificationHandler, TransactionResponseHandler, CardVerificationHandler {

    /**
     * The handler methods at the end fill these lists in arrival order. JUnit creates a new
     * instance for each test, so every test starts with empty lists.
     */
    private final List<InitialisationResponse> initialisations = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<TransactionResponse> transactions = new ArrayList<>();
    private final List<VerifyCardData> verifications = new ArrayList<>();
    private final List<GenericResponse> updateChecks = new ArrayList<>();

    private CarbonTerminal terminal;
    private Activity activity;

    @Before
    public void setUp() {
        // Resets the service balance to 100000. The later balance checks, such as 100000 − 12050 =
        // 87950, count from this value.
        PaymentApplicationService.reset(100000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        terminal = new CarbonTerminal();
        // Without register, requests are refused, as unregisteredTerminalSendsNothing shows.
        terminal.register(activity);
    }

    /** Hands every intent started for the payment service to the stand-in, then delivers its broadcasts. */
    private void runPaymentService() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Runs every intent started since the last call. The package check fails the test if the
        // terminal addressed any other app.
        while ((intent = application.getNextStartedService()) != null) {
            assertEquals("Galdavel.WestPA", intent.getComponent().getPackageName());
            // The service handles the intent inside startCommand. Its reply broadcasts are
            // delivered only by the idle that follows.
            Robolectric.buildService(PaymentApplicationService.class, intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initialise(String ssud) {
        // Passes the SSUD plus one address list per array. A blank SSUD such as " " fails with
        // "missing SSUD".
        terminal.initialise(new TerminalSettings(ssud, new String[]{"127.0.0.1:55102"}, new String[]{"127.0.0.1:55101"}), this, this);
        runPaymentService();
    }

    private PurchaseRequest purchase(long amount) {
        // The currency id is echoed back in the response. Amounts are in hundredths, so 12050
        // appears on the receipt as "NOK 120.50".
        PurchaseRequest request = new PurchaseRequest(578, amount);
        request.setSaleId("sale-1");
        request.setDisabledFeatures(PaymentFeatures.TIP);
        return request;
    }

    @Test
    public void initialisesAndRunsAPurchase() {
        initialise("SSUD-1");
        assertTrue(initialisations.get(0).isSuccess());
        assertEquals("NOK", initialisations.get(0).getTerminalStatus().getMerchantInfo().getCurrency().getCurrencyCode());
        // registering again, as the POS does after initialisation, keeps the replies coming
        terminal.unregister();
        terminal.register(activity);

        assertTrue(terminal.enableNavigationBar(NavigationBarButtons.values()));
        runPaymentService();
        // Passing every NavigationBarButtons value leads the service to record their names joined
        // by commas.
        assertEquals("BACK,HOME,RECENT_APPS", PaymentApplicationService.getNavigationBarButtons());

        assertTrue(terminal.doTransaction(purchase(12050), this, this));
        runPaymentService();

        assertEquals(1, transactions.size());
        PurchaseResponse response = (PurchaseResponse) transactions.get(0);
        assertTrue(response.isSuccess());
        assertEquals(12050, response.getTotalAmount());
        assertEquals("sale-1", response.getSaleId());
        assertEquals(578, response.getCurrencyId());
        assertEquals(DenialReasons.NONE, response.getDenialReason());
        assertTrue(response.getCardholderReceipt().contains("NOK 120.50"));
        CardPaymentData card = (CardPaymentData) response.getPaymentDetails();
        assertEquals("VISA", card.getCardName());
        assertTrue(card.getIsContactless());
        assertEquals(PosEntryModes.CONTACTLESS, card.getPosEntryMode());
        assertEquals("00", card.getAuthorisationData().getResponseCode());
        assertEquals(AuthorisingEntity.ONLINE, card.getAuthorisationData().getAuthorisingEntity());
        assertNull(card.getDccData());
        assertEquals("************4242", verifications.get(0).getCardholderObscuredPan());
        // Notifications arrive in order as event name plus text, one entry for each step of the
        // card flow.
        assertEquals("[PRESENT_CARD Present card, PROCESSING Processing, REMOVE_CARD Approved]", notifications.toString());
        assertEquals(100000 - 12050, PaymentApplicationService.getBalance());
    }

    @Test
    public void purchaseOverTheBalanceIsDeclinedAndRefundCredits() {
        initialise("SSUD-1");

        // 150000 exceeds the 100000 balance, so the host declines with code "05". A refund of 2500
        // then raises the balance to 102500, which shows that the decline charged nothing.
        assertTrue(terminal.doTransaction(purchase(150000), this, this));
        runPaymentService();
        TransactionResponse declined = transactions.get(0);
        assertFalse(declined.isSuccess());
        assertEquals(DenialReasons.DECLINED_BY_HOST, declined.getDenialReason());
        assertEquals("Declined by host", declined.getErrorMessage());
        assertEquals("05", ((CardPaymentData) declined.getPaymentDetails()).getAuthorisationData().getResponseCode());

        assertTrue(terminal.doTransaction(new RefundRequest(578, 2500), this, this));
        runPaymentService();
        assertTrue(transactions.get(1) instanceof RefundResponse);
        assertTrue(transactions.get(1).isSuccess());
        assertEquals(102500, PaymentApplicationService.getBalance());
    }

    @Test
    public void invalidSettingsFailInitialisation() {
        initialise(" ");
        assertFalse(initialisations.get(0).isSuccess());
        assertEquals("missing SSUD", initialisations.get(0).getErrorMessage());
        assertNull(initialisations.get(0).getTerminalStatus().getMerchantInfo());

        // After a failed initialise, the request is still accepted but is answered with
        // TECHNICAL_ERROR.
        assertTrue(terminal.doTransaction(purchase(100), this, this));
        runPaymentService();
        assertEquals(DenialReasons.TECHNICAL_ERROR, transactions.get(0).getDenialReason());
    }

    @Test
    public void checkForUpdatesAnswersOnceInitialised() {
        // Before initialise, the check is still sent and answered, but unsuccessfully. After
        // initialise, the same call succeeds.
        assertTrue(terminal.checkForUpdates(updateChecks::add));
        runPaymentService();
        assertFalse(updateChecks.get(0).isSuccess());

        initialise("SSUD-1");
        assertTrue(terminal.checkForUpdates(updateChecks::add));
        runPaymentService();
        assertTrue(updateChecks.get(1).isSuccess());
        assertEquals("", updateChecks.get(1).getErrorMessage());
    }

    @Test
    public void onlyOneRequestIsPendingAndAMissingReplyTimesOut() {
        initialise("SSUD-1");
        assertTrue(terminal.doTransaction(purchase(100), this, this));
        // A second request is refused while the first is still unanswered.
        assertFalse(terminal.doTransaction(purchase(200), this, this));

        // Advances the looper clock 1000 ms past TRANSACTION_TIMEOUT without running the service,
        // so the terminal itself reports the failed "communication timeout" response.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CarbonTerminal.TRANSACTION_TIMEOUT + 1000));
        assertEquals(1, transactions.size());
        assertFalse(transactions.get(0).isSuccess());
        assertEquals("communication timeout", transactions.get(0).getErrorMessage());

        // the late reply of the timed out request is not delivered a second time
        runPaymentService();
        assertEquals(1, transactions.size());
    }

    @Test
    public void unregisteredTerminalSendsNothing() {
        terminal.unregister();
        assertFalse(terminal.doTransaction(purchase(100), this, this));
        assertFalse(terminal.checkForUpdates(updateChecks::add));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aTransactionReplyFromAnotherAppIsNotTakenForThePendingOne() {
        initialise("SSUD-1");
        assertTrue(terminal.doTransaction(purchase(100), this, this));
        // A transaction-action broadcast with a SUCCESS extra that does not come from the service
        // must be ignored. Only the service's own reply, which charges 100, counts.
        Intent other = new Intent(IntentHandler.ACTION_TRANSACTION);
        other.putExtra("se.galdavel.posapplib.SUCCESS", "true");
        RuntimeEnvironment.getApplication().sendBroadcast(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, transactions.size());

        runPaymentService();
        assertEquals(1, transactions.size());
        assertEquals(100000 - 100, PaymentApplicationService.getBalance());
    }

    /**
     * Each callback only records its argument, so the assertions see replies in the order they
     * arrived.
     */
    @Override
    public void onInitialisationCompleted(InitialisationResponse response) { initialisations.add(response); }

    @Override
    public void onNotification(NotificationEvent event, String text) { notifications.add(event + " " + text); }

    @Override
    public void onTransactionCompleted(TransactionResponse response) { transactions.add(response); }

    @Override
    public void onCardVerification(VerifyCardData data) { verifications.add(data); }
}
