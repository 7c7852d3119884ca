/*
 * Drives the main screen under Robolectric against a back-office HTTP server started once for the
 * class on a free local port, and checks jobs such as the X report, gift card payment, the Z
 * report's cash count steps, moving a table's orders and a count that survives recreation. Setup
 * logs every account out, empties the cart, writes the connection parameters, registers a printers
 * app, then starts a fresh activity and logs the manager in. Several tests point BASE_URL at their
 * own HttpServer that replies with a fixed count or refuses, and stop it in finally so the port
 * closes even when an assertion fails. The helpers chain: openZReport opens the count,
 * openCountedCash steps forward to the cash dialog, and confirmCountWithCash fills and confirms
 * it. waitUntil is the one place that polls for work finished off the main thread.
 */
package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.obsavik.mobile.backoffice.BackOfficeServer;
import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.cashcount.CashcountCard;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.ui.dialog.CashcountBasicDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountCardDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;
import no.obsavik.mobile.pos.ui.dialog.MoveTableOrdersDialog;
import no.obsavik.mobile.pos.ui.fragment.CashcountCardFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.fragment.utils.CartButtonViewBinder;
import no.obsavik.mobile.pos.ui.widget.SlidingButtonsPanel;
import no.obsavik.printer.PrintersApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Main-screen jobs that need the back office (the stand-in on 127.0.0.1), on a licensed install
 * with a logged-in manager and the printers app.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreBackOfficeScreenJobsTest {

    /**
     * Security code passed to logInWithSecurityCode in setup, which then waits until an account is
     * set, so every test starts logged in with it.
     */
    private static final String MANAGER_KEY = "0A1B2C3D4E";
    /**
     * Written as CART_MENU; cartButton maps an action to its button by its position in this list,
     * so the panel's buttons must follow the same order.
     */
    private static final String MENU = "1,2,20,21";

    /**
     * Started once for all tests; tests that need other replies move BASE_URL to their own server
     * instead of changing this one.
     */
    private static BackOfficeServer backOffice;
    /**
     * Built from the port returned by start(0), where 0 lets the system pick a free port; setup
     * writes it into BASE_URL before each test, undoing any switch an earlier test made.
     */
    private static String baseUrl;

    /**
     * Reassigned in recreatedCount, because recreating the screen leaves a new instance that is
     * fetched through MainActivity.getInstance.
     */
    private MainActivity activity;
    /**
     * Keeps what was printed so the X report test can read the receipts back.
     */
    private PrintersApp printersApp;

    @BeforeClass
    public static void startBackOffice() throws Exception {
        backOffice = BackOfficeServer.fromFile(BackOfficeServer.DEFAULT_SEED);
        baseUrl = "http://127.0.0.1:" + backOffice.start(0);
    }

    @AfterClass
    public static void stopBackOffice() throws Exception {
        backOffice.stop();
    }

    @Before
    public void startPos() throws InterruptedException {
        // Calls logout until getAccount returns null, however many logins an earlier test left
        // behind.
        while (AccountManager.INSTANCE.getAccount() != null) {
            AccountManager.INSTANCE.logout();
        }
        AccountManager.INSTANCE.setLoginListener(null);
        // An empty cart makes the hasLines wait in the gift card test depend only on that test's
        // scan.
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        // Clears the shared terminal instance so none carries over between tests.
        CardTerminalFactory.instance = null;
        DbAPI.Parameters.putString("BASE_URL", baseUrl);
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENSE");
        DbAPI.Parameters.putString("SHOP_ID", "101");
        DbAPI.Parameters.putString("POS_ID", "1");
        DbAPI.Parameters.putString("CART_MENU", MENU);
        // The package is installed in the shadow package manager before the printers app
        // registers, so it counts as installed when the activity starts.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "no.obsavik.printer";
        info.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        printersApp = new PrintersApp("Counter printer");
        printersApp.register(app);
        // setup drives the activity through create, start and resume before the login below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Login may finish off the main thread, so the next line polls for the account instead of
        // reading it at once.
        AccountManager.INSTANCE.logInWithSecurityCode(MANAGER_KEY);
        waitUntil(() -> AccountManager.INSTANCE.getAccount() != null);
    }

    @After
    public void logOut() {
        while (AccountManager.INSTANCE.getAccount() != null) {
            AccountManager.INSTANCE.logout();
        }
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the ten seconds: 500 × 20 ms = 10 000 ms, plus the
        // time spent idling.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks posted to the main looper, where callbacks from background requests
            // land; without it the condition could never turn true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // A last check after the loop, so a condition that turned true during the final sleep
        // still passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Maps an action to its button through MENU, e.g. action 20 is at index 2 so the third button
     * is returned; an action missing from MENU gives index -1 and get throws.
     */
    private View cartButton(int action) {
        SlidingButtonsPanel panel = activity.getCartFragment().getView().findViewById(R.id.slide_panel);
        List<Integer> actions = new ArrayList<>();
        for (String id : MENU.split(",")) {
            actions.add(Integer.parseInt(id));
        }
        return panel.getButtons().get(actions.indexOf(action));
    }

    // ---------------------------------------------------------------- X report

    @Test
    public void theXReportConfirmsTheCountedCashAndPrintsTheReceipt() throws InterruptedException {
        cartButton(CartButtonViewBinder.X_REPORT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is only found by its tag after the idle above has run the fragment
        // transaction.
        DialogFragment report = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TurnoverDialog");
        ((EditText) report.getDialog().findViewById(R.id.cash)).setText("150");
        report.getDialog().findViewById(R.id.cashcount_save).performClick();

        // Removal of the dialog is taken as the sign that the save and the print have finished, so
        // the printed list is read only after it.
        waitUntil(() -> !report.isAdded());
        List<JsonObject> printed = printersApp.printed();
        // Exactly one print is expected, so a repeated print also fails the test.
        assertEquals(1, printed.size());
        assertTrue(printed.get(0).toString().contains("receiptId"));
    }

    // ---------------------------------------------------------------- gift card payment

    @Test
    public void aGiftCardPaysOnlyWhenTheBackOfficeKnowsIt() throws InterruptedException {
        DbAPI.Parameters.putString("PAYMENT_TYPES", "0,2");
        // The product's price of 29 is the amount the gift card payment is later expected to
        // cover.
        LicensedInstall.product("2001", "Kanelbolle", "7040001000039", 29);
        View page = activity.getQuickLaunchFragment().getView();
        ((EditText) page.findViewById(R.id.input_field)).setText("7040001000039");
        page.findViewById(R.id.button_enter).performClick();
        // The barcode entered above is looked up asynchronously, so the test waits until it
        // becomes a line in the order.
        waitUntil(() -> Cart.INSTANCE.getOrder().hasLines());
        // Kept here so the stored payments can be looked up later by this order's uuid.
        Order order = Cart.INSTANCE.getOrder();
        activity.findViewById(R.id.button_page_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pay = activity.getNumpadPayFragment().getView();
        pay.findViewById(R.id.btnPaymentOption2).performClick();

        // The first number is expected to be refused with a toast and the second to be accepted as
        // a payment.
        for (String number : new String[]{"999999", "123456"}) {
            // Without the reset, the toast from the first number would satisfy the wait and the
            // assertion in the second round.
            ShadowToast.reset();
            pay.findViewById(R.id.buttonEnter).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment card = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GiftcardNumberDialog");
            ((EditText) card.getDialog().findViewById(R.id.field_value)).setText(number);
            card.getDialog().findViewById(R.id.button_submit).performClick();
            // Whichever comes first ends the wait: a toast for a refused card or a payment on the
            // order.
            waitUntil(() -> ShadowToast.getLatestToast() != null || !order.getPayments().isEmpty());
            // For 123456 the expected value is true, so no toast may appear; for 999999 it is
            // false, so a toast must appear.
            assertEquals(number.equals("123456"), ShadowToast.getLatestToast() == null);
        }

        // Reads the order back from the database, so the checks cover what was stored and not only
        // the in-memory order.
        Payment payment = DbAPI.getOrder(order.getUuid()).getPayments().get(0);
        assertEquals("123456", payment.getNumber());
        assertTrue(payment.getAmount().isEqual(Decimal.make(29)));
        // A state other than 0 is taken as the order having moved on once the 29 were paid.
        assertTrue(DbAPI.getOrder(order.getUuid()).getState() != 0);
    }

    // ---------------------------------------------------------------- counted cash

    private CashcountDialog openZReport() throws InterruptedException {
        cartButton(CartButtonViewBinder.Z_REPORT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CashcountDialog count = (CashcountDialog) activity.getSupportFragmentManager().findFragmentByTag("CashcountDialog");
        waitUntil(() -> count.getChildFragmentManager().findFragmentByTag("CashcountSalesFragment") != null);
        return count;
    }

    /**
     * Two clicks on next reach the step holding the cash field, and clicking it opens the cash
     * dialog, which is returned by its tag.
     */
    private DialogFragment openCountedCash(CashcountDialog count) {
        count.getDialog().findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        count.getDialog().findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        count.getDialog().findViewById(R.id.cash_holder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CashcountCashDialog");
    }

    @Test
    public void cashCountedOnlyInNotesIsSavedWithTheAmountFieldLeftEmpty() throws InterruptedException {
        CashcountDialog count = openZReport();
        DialogFragment cash = openCountedCash(count);
        ListView notes = cash.getDialog().findViewById(R.id.items);
        // Builds the view of the first row of notes; two increments on it are expected to count 2
        // × 100 = 200.
        View hundreds = notes.getAdapter().getView(0, null, notes);

        hundreds.findViewById(R.id.item_increment).performClick();
        hundreds.findViewById(R.id.item_increment).performClick();
        // The amount field is never filled, so the 200 checked below can come only from the notes.
        cash.getDialog().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(200.0, count.getCashcount().getCashReal(), 0.001);
    }

    @Test
    public void aCountTheBackOfficeRefusesIsNotReportedAsCompleted() throws Exception {
        CashcountDialog count = openZReport();
        // Four clicks on next, for steps 1 to 4, reach the step with the note field and the
        // confirm button.
        for (int step = 1; step < 5; step++) {
            count.getDialog().findViewById(R.id.button_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) count.getDialog().findViewById(R.id.note)).setText("Counted twice");
        // Binds a free port and answers every request with status 500 and no body, the -1 meaning
        // no response body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        try {
            // BASE_URL is switched only after the count has loaded from the shared server, so only
            // the confirmation reaches the refusing one.
            DbAPI.Parameters.putString("BASE_URL", "http://127.0.0.1:" + refusing.getAddress().getPort());
            count.getDialog().findViewById(R.id.button_confirm).performClick();
            // The latest dialog is the confirmation opened by button_confirm; its confirm button
            // sends the count.
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            // Waits until the warning dialog changes type, then requires the error type, so a
            // success would fail the test.
            waitUntil(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() != SweetAlertDialog.WARNING_TYPE);

            assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType());
        } finally {
            // stop(0) closes at once; it sits in finally so a failed assertion does not leave the
            // port open.
            refusing.stop(0);
        }
    }

    @Test
    public void aRefusedCashValueIsLeftOutOfTheCountAndTheNextOneCounts() throws InterruptedException {
        CashcountDialog count = openZReport();
        DialogFragment cash = openCountedCash(count);
        EditText value = cash.getDialog().findViewById(R.id.decimal_value);

        // A negative value is expected to be refused, so the dialog must still be added right
        // after save, before any idle.
        value.setText("-5");
        cash.getDialog().findViewById(R.id.button_save).performClick();
        assertTrue(cash.isAdded());
        // Focus returns to the field before the next value is typed, as a user would do after the
        // refusal.
        value.requestFocus();
        value.setText("1500");
        cash.getDialog().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1500.0, count.getCashcount().getCashReal(), 0.001);
        // Both the stored amount and the shown text must be 1500, so the refused -5 may appear in
        // neither.
        assertEquals("1500", ((TextView) count.getDialog().findViewById(R.id.cash_real)).getText().toString());
    }

    // ---------------------------------------------------------------- moving a table's orders

    @Test
    public void movingFromATableWithoutOrdersUnlocksBothTablesAndReportsBack() throws InterruptedException {
        // An array is used because the callback lambda can only capture an effectively final
        // variable.
        boolean[] reported = {false};
        // The source and target are passed as two pairs of numbers; the callback only sets the
        // flag the wait below polls.
        MoveTableOrdersDialog.show(activity.getSupportFragmentManager(), 1, 7, 1, 8, done -> reported[0] = true);

        waitUntil(() -> reported[0]);
        // The account must be unlocked once the move has reported back.
        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    // ---------------------------------------------------------------- a recreated count

    /** Recreates the main screen and waits until its count has loaded again. */
    private CashcountDialog recreatedCount() throws InterruptedException {
        // Recreation replaces the activity; idling lets the new one and its restored fragments
        // come up.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = MainActivity.getInstance();
        CashcountDialog count = (CashcountDialog) activity.getSupportFragmentManager().findFragmentByTag("CashcountDialog");
        // The restored dialog reloads its count asynchronously, so the test waits until it is set
        // again.
        waitUntil(() -> count.getCashcount() != null);
        // A further idle lets the views pick up the reloaded count before any button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    @Test
    public void aCountStartsAgainFromEachStepWhenTheMainScreenIsRecreated() throws InterruptedException {
        CashcountDialog count = openZReport();
        // For step n it clicks next n - 1 times from the freshly recreated count, so recreation is
        // tried at steps 1 to 5; this works only if each recreation starts the count at the first
        // step.
        for (int step : new int[]{1, 2, 3, 4, 5}) {
            for (int i = 1; i < step; i++) {
                count.getDialog().findViewById(R.id.button_next).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            count = recreatedCount();
        }
        // After five recreations openCountedCash's two clicks must still land on the cash dialog,
        // which holds only if the count is back at its first step.
        assertTrue(openCountedCash(count).isAdded());
    }

    @Test
    public void aCardCountOpenWhenTheMainScreenIsRecreatedClosesAndTheCountStartsAgain() throws InterruptedException {
        CashcountDialog count = openZReport();
        // One click on next reaches the step whose child fragment holds the cards.
        count.getDialog().findViewById(R.id.button_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CashcountCardFragment cards = (CashcountCardFragment) count.getChildFragmentManager().findFragmentByTag("CashcountCardFragment");
        // Opens the card dialog for a new, empty card straight away instead of through the card
        // list.
        CashcountCardDialog.show(activity.getSupportFragmentManager(), cards, new CashcountCard(), true);
        shadowOf(Looper.getMainLooper()).idle();

        recreatedCount();
        // After recreation the card dialog must be gone and the account unlocked.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("CashcountCardDialog"));
        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    // ---------------------------------------------------------------- counts from a given back office

    /** Serves the count given, a reference without cards, and keeps each count confirmed. */
    private HttpServer countServer(String count, List<JsonObject> confirmed) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/cashcount", exchange -> {
            // The reference path gets an empty card list; every other request gets the count
            // given.
            String reply = exchange.getRequestURI().getPath().endsWith("/reference") ? "{\"cards\":[]}" : count;
            // A POST is the confirmation: its JSON body is kept for the test to inspect and the
            // reply becomes a receipt id.
            if ("POST".equals(exchange.getRequestMethod())) {
                confirmed.add(JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
                reply = "{\"receiptId\":1}";
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // The length sent is the byte count, which can differ from the character count for
            // non-ASCII text.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Points the app at this server; the next test's setup points it back at the shared one.
        DbAPI.Parameters.putString("BASE_URL", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** Counts 300 in cash, goes on to the last step and confirms the count. */
    private void confirmCountWithCash(CashcountDialog count) {
        DialogFragment cash = openCountedCash(count);
        ((EditText) cash.getDialog().findViewById(R.id.decimal_value)).setText("300");
        cash.getDialog().findViewById(R.id.button_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // openCountedCash leaves the count at step 3, so two clicks reach step 5 with the note and
        // confirm button.
        for (int step = 3; step < 5; step++) {
            count.getDialog().findViewById(R.id.button_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) count.getDialog().findViewById(R.id.note)).setText("Counted");
        count.getDialog().findViewById(R.id.button_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void salesIncludingGiftVouchersAddTheVouchersSold() throws Exception {
        // With sales of 1000 and 200 issued as prepaid, the row including gift vouchers is
        // expected to show 1000 + 200 = 1200.
        HttpServer server = countServer("{\"sales\":1000,\"issuedPrepaid\":200,\"taxes\":[],\"payments\":[],\"cards\":[]}", new ArrayList<>());
        try {
            CashcountDialog count = openZReport();
            ViewGroup sales = count.getDialog().findViewById(R.id.sales_holder);
            String incl = activity.getString(R.string.cashcount_sales_incl_gifts_vouchers);
            String shown = null;
            // Scans every row of the sales holder for the label; if several match, the last one
            // wins.
            for (int i = 0; i < sales.getChildCount(); i++) {
                TextView text = sales.getChildAt(i).findViewById(R.id.sales_item_text);
                if (text != null && incl.equals(text.getText().toString())) {
                    shown = ((TextView) sales.getChildAt(i).findViewById(R.id.sales_item_value)).getText().toString();
                }
            }
            // Compares with Decimal's own formatting, so the test does not depend on how 1200 is
            // printed.
            assertEquals(Decimal.make(1200.0).toString(), shown);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cashCountedOnACountWithoutPaymentsIsSentAsACashPayment() throws Exception {
        List<JsonObject> confirmed = new ArrayList<>();
        // The count has no payments array, so the 300 counted must be sent as one CASH payment
        // created for it.
        HttpServer server = countServer("{\"sales\":300,\"cashSales\":300,\"taxes\":[]}", confirmed);
        try {
            CashcountDialog count = openZReport();
            confirmCountWithCash(count);
            // Waits for the POST to arrive, since the confirmation is sent off the main thread.
            waitUntil(() -> !confirmed.isEmpty());

            JsonArray payments = confirmed.get(0).getAsJsonArray("payments");
            assertEquals(1, payments.size());
            assertEquals("CASH", payments.get(0).getAsJsonObject().get("type").getAsString());
            assertEquals(300.0, payments.get(0).getAsJsonObject().get("counted").getAsDouble(), 0.001);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aCompletedCountLeavesTheAccountFreeToTakePayments() throws InterruptedException {
        // Runs against the shared back office rather than a count server.
        CashcountDialog count = openZReport();
        confirmCountWithCash(count);
        // Waits for the success alert before checking the lock, since the count completes
        // asynchronously.
        waitUntil(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType() == SweetAlertDialog.SUCCESS_TYPE);

        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    @Test
    public void eachCashCurrencyInTheBasicCountIsSentWithItsOwnExpectedAmount() throws Exception {
        List<JsonObject> confirmed = new ArrayList<>();
        // Two CASH payments differ only in currency, 100 in NOK and 50 in EUR; each must keep its
        // own expected amount.
        HttpServer server = countServer("{\"taxes\":[],\"cards\":[],\"payments\":["
                + "{\"type\":\"CASH\",\"currency\":\"NOK\",\"calculated\":100},"
                + "{\"type\":\"CASH\",\"currency\":\"EUR\",\"calculated\":50}]}", confirmed);
        try {
            // The basic count is shown directly, not through the cart button.
            CashcountBasicDialog count = new CashcountBasicDialog();
            count.show(activity.getSupportFragmentManager(), "CashcountBasicDialog");
            // The calculated amounts become visible only once the count has loaded, so saving
            // before that could miss them.
            waitUntil(() -> count.getDialog() != null && count.getDialog().findViewById(R.id.calculated_holder).getVisibility() == View.VISIBLE);
            ((EditText) count.getDialog().findViewById(R.id.decimal_value)).setText("150");
            count.getDialog().findViewById(R.id.button_save).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            waitUntil(() -> !confirmed.isEmpty());

            JsonArray payments = confirmed.get(0).getAsJsonArray("payments");
            // The payments are read by position, so they must be sent in the order the count
            // listed them.
            assertEquals(100.0, payments.get(0).getAsJsonObject().get("calculated").getAsDouble(), 0.001);
            assertEquals(50.0, payments.get(1).getAsJsonObject().get("calculated").getAsDouble(), 0.001);
        } finally {
            server.stop(0);
        }
    }
}
