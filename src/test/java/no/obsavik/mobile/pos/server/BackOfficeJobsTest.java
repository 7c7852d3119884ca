/*
 * Runs the POS jobs that call the back office against one local back-office server, loaded from
 * its default seed and shared by the whole class. Before each test, every account is logged out,
 * the cart is emptied, the shop, POS, licence and base-URL parameters are saved and the main
 * screen is built. Tests then log in where they need a token and drive the app's async tasks,
 * dialogs and direct service calls. Because work finishes on other threads, waitUntil runs the
 * main looper and polls a condition. Several tests set the shadow connectivity to offline to reach
 * the local-table paths.
 */
package no.obsavik.mobile.pos.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import no.obsavik.mobile.backoffice.BackOfficeServer;
import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.auth.AuthenticationUsernamePasswordRequest;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerNote;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderPaymentResponse;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.ParkOrdersListener;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.cashcount.Cashcount;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalOrder;
import no.obsavik.mobile.pos.hardware.terminal.TerminalResponse;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.network.stomp.Stomp;
import no.obsavik.mobile.pos.network.stomp.StompClient;
import no.obsavik.mobile.pos.network.stomp.dto.LifecycleEvent;
import no.obsavik.mobile.pos.network.stomp.dto.StompHeader;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CustomerNotesDialog;
import no.obsavik.mobile.pos.ui.dialog.TableWebViewDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.updater.interactors.VersionChecker;
import no.obsavik.mobile.pos.util.UUIDUtil;

import okhttp3.OkHttpClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The POS jobs that talk to the back office, run through the app's own tasks against the
 * back-office stand-in on 127.0.0.1 (stubs/no/obsavik/mobile/backoffice), behind the licence
 * check: the tests start with a saved licence and BASE_URL.
 */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeJobsTest {

    /**
     * Security code of the seeded staff member with delete rights, used wherever a back-office
     * token is needed.
     */
    private static final String MANAGER_KEY = "0A1B2C3D4E";

    private static BackOfficeServer backOffice;
    private static String baseUrl;

    @BeforeClass
    public static void startBackOffice() throws Exception {
        // One server serves the whole class. It is started on port 0, and the port it returns goes
        // into baseUrl.
        backOffice = BackOfficeServer.fromFile(BackOfficeServer.DEFAULT_SEED);
        baseUrl = "http://127.0.0.1:" + backOffice.start(0);
    }

    @AfterClass
    public static void stopBackOffice() throws Exception {
        backOffice.stop();
    }

    @Before
    public void startPos() {
        // Logout repeats until no account remains, and the login listener is dropped, so no
        // session or callback from an earlier test carries over.
        while (AccountManager.INSTANCE.getAccount() != null) {
            AccountManager.INSTANCE.logout();
        }
        AccountManager.INSTANCE.setLoginListener(null);
        // An empty order list keeps orders from earlier tests off the cart.
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        DbAPI.Parameters.putString("BASE_URL", baseUrl);
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENSE");
        DbAPI.Parameters.putString("SHOP_ID", "101");
        DbAPI.Parameters.putString("POS_ID", "1");
        // The main screen is built only after the parameters are saved.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Runs the main looper until the condition holds; background work (tasks, network) runs on
     * its own threads, so this waits at most ten seconds for it.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so main-thread callbacks posted by background
        // work have already run. The last assert fails with "timed out".
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Returns the account once the login, online or from the local table, has set one.
     */
    private static Account logIn(String key) throws InterruptedException {
        AccountManager.INSTANCE.logInWithSecurityCode(key);
        waitUntil(() -> AccountManager.INSTANCE.getAccount() != null);
        return AccountManager.INSTANCE.getAccount();
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) ObsavikPOSApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection, which the offline tests rely on.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Builds a completed one-line order with a cash payment for the order's amount. A stored
     * product is used if present; otherwise a new one gets the given price and 15 percent VAT. For
     * example, ("1001", 35, 2) on an empty table gives quantity 2 at 35, so cash 70. Shop 101, POS
     * 1 and salesperson 11 match the parameters saved in startPos.
     */
    private static Order paidOrder(String productId, double price, int quantity) {
        Product product = DbAPI.getProduct(productId);
        if (product == null) {
            product = new Product();
            product.setId(productId);
            product.setName(productId);
            product.setPrice(Decimal.make(price));
            product.setVat(15.0);
        }
        Order order = new Order();
        order.setUuid(UUIDUtil.getTimeBasedUUID().toString());
        order.setShopId("101");
        order.setPosId("1");
        order.setSalesPersonId("11");
        order.addOrderLine(product, false).setQuantity(Decimal.make(quantity));
        order.recalculate();
        Payment cash = new Payment();
        cash.setType(Payment.PaymentType.CASH);
        cash.setAmount(order.getAmount(true));
        order.getPayments().add(cash);
        order.setState(Order.STATE_COMPLETED);
        return order;
    }

    // ---------------------------------------------------------------- staff login

    @Test
    public void aDallasKeyLogsTheStaffMemberInAndIsKeptForOfflineLogin() throws Exception {
        Account account = logIn(MANAGER_KEY);

        assertEquals("Mona Manager", account.getName());
        assertNotNull(account.getToken());
        // Login also stores the account locally under shop 101 and user 11, which the offline
        // login later finds.
        assertNotNull(DbAPI.getAccount("101", "11"));
        assertTrue(AccountManager.INSTANCE.deleteAllowed());
    }

    @Test
    public void anUnknownOrInactiveKeyIsRefused() throws Exception {
        AtomicBoolean refused = new AtomicBoolean();
        AccountManager.INSTANCE.setLoginListener(new AccountManager.LoginListener() {
            @Override
            public void onLogin(Account account) {
            }

            @Override
            public void onLoginFailed() {
                refused.set(true);
            }
        });
        // The seed does not hold this code, so the wait ends on onLoginFailed rather than a
        // timeout.
        AccountManager.INSTANCE.logInWithSecurityCode("0999999999");
        waitUntil(refused::get);

        assertNull(AccountManager.INSTANCE.getAccount());
    }

    @Test
    public void offlineTheDallasKeyIsFoundInTheLocalStaffTable() throws Exception {
        // The online login fills the local staff table. After going offline, the second login must
        // come from that table, and the account it returns carries no token.
        logIn(MANAGER_KEY);
        AccountManager.INSTANCE.logout();
        goOffline();

        Account account = logIn(MANAGER_KEY);

        assertEquals("11", account.getUserId());
        assertNull(account.getToken());
    }

    @Test
    public void anRfidCardLogsInByTheStaffLogin() throws Exception {
        AccountManager.INSTANCE.logInWithRFIDCard("erik");
        waitUntil(() -> AccountManager.INSTANCE.getAccount() != null);

        assertEquals("Erik Employee", AccountManager.INSTANCE.getAccount().getName());
        assertNotNull(AccountManager.INSTANCE.getAccount().getToken());
        // The account reached by card has no delete right, unlike the manager's.
        assertFalse(AccountManager.INSTANCE.deleteAllowed());
    }

    @Test
    public void theLicenceCheckAlwaysRefusesAndNothingIsServedWithoutLogin() throws Exception {
        AuthenticationUsernamePasswordRequest request = new AuthenticationUsernamePasswordRequest();
        request.setLicense("ABCDE-FGHIJ-KLMNO-PQRST");
        // Calls the services directly: the tenant lookup answers 403 for this licence, and a
        // product search without login answers 401.
        assertEquals(403, Server.getInstance().getPublicService().getTenant(baseUrl + "/api/security/auth/tenant", request).execute().code());
        assertEquals(401, Server.getInstance().getProductService().searchProducts("kaffe", null).execute().code());
    }

    // ---------------------------------------------------------------- products

    @Test
    public void productsAreSearchedAndLoadedByBarcodeOnTheBackOffice() throws Exception {
        logIn(MANAGER_KEY);
        AtomicReference<List<Product>> found = new AtomicReference<>();
        AtomicReference<Product> scanned = new AtomicReference<>();

        // Both tasks run at once, and the wait ends only when each callback has delivered a
        // result.
        new ProductSearchAsync(found::set).execute("kaff");
        new ProductLoadByBarcodeAsync(scanned::set).execute("5449000000996");
        waitUntil(() -> found.get() != null && scanned.get() != null);

        assertEquals(1, found.get().size());
        assertEquals("1001", found.get().get(0).getId());
        assertEquals("1003", scanned.get().getId());
    }

    @Test
    public void offlineProductsComeFromTheSyncedTable() throws Exception {
        logIn(MANAGER_KEY);
        // Sync must succeed while online so the local tables hold what the offline search and
        // lookup read.
        assertTrue(new SynchronizeDataAsync().sync());
        goOffline();
        AtomicReference<List<Product>> found = new AtomicReference<>();
        AtomicReference<Product> scanned = new AtomicReference<>();

        new ProductSearchAsync(found::set).execute("bolle");
        new ProductLoadByBarcodeAsync(scanned::set).execute("1001");
        waitUntil(() -> found.get() != null && scanned.get() != null);

        assertEquals("2001", found.get().get(0).getId());
        assertEquals("Kaffe", scanned.get().getName());
    }

    // ---------------------------------------------------------------- customers

    @Test
    public void aCustomerIsLoadedOntoTheOrderAndGetsNotes() throws Exception {
        logIn(MANAGER_KEY);

        // Loading the customer by shop id and customer id puts the customer on the cart's current
        // order.
        new CustomerLoadByIDAsync().execute("101", "501");
        waitUntil(() -> Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getCustomer() != null);
        assertEquals("Kari", Cart.INSTANCE.getOrder().getCustomer().getFirstName());

        CustomerNote note = new CustomerNote();
        note.setCustomerId("501");
        note.setTitle("Allergy");
        note.setText("Nuts");
        // Each task is awaited with get, so the note is saved before the notes are loaded.
        new CustomerNoteSaveAsync().execute(note).get(10, TimeUnit.SECONDS);
        CustomerNotesLoadAsync notes = new CustomerNotesLoadAsync();
        notes.execute("501").get(10, TimeUnit.SECONDS);
        assertEquals(1, notes.customerNotes.size());
        assertEquals("Nuts", notes.customerNotes.get(0).getText());
    }

    @Test
    public void aNoteTheBackOfficeRefusesStaysTypedAndTheFailureIsShown() throws Exception {
        // Not logged in: the back office refuses the note.
        Customer customer = new Customer();
        // The test has no login, so the back office refuses the note.
        customer.setId("501");
        customer.setFirstName("Kari");
        // The looper is idled so the dialog is shown before its views are looked up.
        CustomerNotesDialog notes = CustomerNotesDialog.show(MainActivity.getInstance().getSupportFragmentManager(), customer);
        shadowOf(Looper.getMainLooper()).idle();
        EditText text = notes.getDialog().findViewById(R.id.note_text);
        text.setText("Nuts");
        // Toasts are cleared so only one raised by this click can end the wait.
        ShadowToast.reset();

        ((AlertDialog) notes.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either outcome ends the wait, a toast on failure or the text cleared on success. The
        // asserts then require the failure case: text kept, list empty and the generic error
        // shown.
        waitUntil(() -> ShadowToast.getLatestToast() != null || text.length() == 0);

        assertEquals("Nuts", text.getText().toString());
        assertEquals(0, ((ListView) notes.getDialog().findViewById(R.id.notes_list)).getAdapter().getCount());
        assertEquals(MainActivity.getInstance().getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- order upload, cash count

    @Test
    public void aPaidOrderIsUploadedAndCountedInTheCashCount() throws Exception {
        logIn(MANAGER_KEY);
        Order order = paidOrder("1001", 35, 2);
        AtomicReference<OrderPaymentResponse> response = new AtomicReference<>();
        // Cash sales are read before the upload so the difference isolates this order: 2 × 35 =
        // 70, compared at scale 2 to absorb double arithmetic.
        double cashBefore = Server.getInstance().getCashCountService().loadCashcount("1", 500d).execute().body().getCashSales();

        new SendOrderWithPaymentAsync(response::set).execute(order);
        waitUntil(() -> response.get() != null);

        assertEquals(Message.OK, response.get().getMessage());
        assertTrue(response.get().getOrder().getRemoteId() > 0);
        Cashcount count = Server.getInstance().getCashCountService().loadCashcount("1", 500d).execute().body();
        assertTrue(Decimal.make(count.getCashSales() - cashBefore).setScale(2).isEqual(Decimal.make(70)));
        // The count was asked for with 500, which comes back as the start reserve.
        assertEquals(500d, count.getStartReserve(), 0);
    }

    @Test
    public void anUploadThatFailsLeavesTheOrderLocal() throws Exception {
        Order order = paidOrder("1001", 35, 1);
        AtomicReference<OrderPaymentResponse> response = new AtomicReference<>();

        // Not logged in: the back office refuses the upload.
        new SendOrderWithPaymentAsync(response::set).execute(order);
        waitUntil(() -> response.get() != null);

        // A refused upload leaves the order with id 0 and the unexpected-error message.
        assertEquals(0, response.get().getOrder().getId());
        assertEquals(Message.ERROR_UNEXPECTED, response.get().getMessage());
    }

    // ---------------------------------------------------------------- park, recall, purge

    @Test
    public void aParkedOrderIsRecalledAndPurged() throws Exception {
        logIn(MANAGER_KEY);
        // With parking on the server, the order is made unpaid (state 0, no payments) before it is
        // parked. It must then get a parked id.
        DbAPI.Parameters.putBoolean("PARK_ON_SERVER", true);
        Order order = paidOrder("1002", 30, 1);
        order.setState(0);
        order.getPayments().clear();
        AtomicBoolean parked = new AtomicBoolean();

        MainActivity.getInstance().getServerCallMethods().parkOrders(ParkOrdersContext.Builder().setResetCart(false).setPrintKitchenReceipt(false).build(),
                new ArrayList<>(Collections.singletonList(order)), new ParkOrdersListener() {
                    @Override
                    public void onComplete() {
                        parked.set(true);
                    }
                });
        waitUntil(parked::get);
        assertTrue(order.getParkedId() > 0);

        // The local copy is deleted, so recalling by UUID must bring the order back from the
        // server with its single line.
        DbAPI.deleteOrder("101", order.getUuid());
        MainActivity.getInstance().getServerCallMethods().loadOrderByUUID(order.getUuid());
        waitUntil(() -> Cart.INSTANCE.getOrder() != null && order.getUuid().equals(Cart.INSTANCE.getOrder().getUuid()));
        assertEquals(1, Cart.INSTANCE.getOrder().getLines().size());

        MainActivity.getInstance().getServerCallMethods().deleteParkedOrder(order);
        // After the parked order is deleted, the server answers 404 for its UUID.
        assertEquals(404, Server.getInstance().getCartService().loadOrderByUuid(order.getUuid()).execute().code());
    }

    // ---------------------------------------------------------------- order search

    @Test
    public void completedOrdersAreFoundByTheSearch() throws Exception {
        logIn(MANAGER_KEY);
        Order order = paidOrder("2002", 49.5, 1);
        AtomicReference<OrderPaymentResponse> response = new AtomicReference<>();
        new SendOrderWithPaymentAsync(response::set).execute(order);
        waitUntil(() -> response.get() != null);

        SearchCompleteOrdersAsync search = new SearchCompleteOrdersAsync();
        // The second argument acts as the POS filter here: the same search for POS 2 finds
        // nothing.
        search.execute("", "1", "", "", "0", "50", "date", "desc").get(10, TimeUnit.SECONDS);

        assertTrue(search.orderResults.stream().anyMatch(p -> p.uuid.equals(order.getUuid())));
        SearchCompleteOrdersAsync otherPos = new SearchCompleteOrdersAsync();
        otherPos.execute("", "2", "", "", "0", "50", "date", "desc").get(10, TimeUnit.SECONDS);
        assertTrue(otherPos.orderResults.isEmpty());
    }

    // ---------------------------------------------------------------- external payments

    @Test
    public void aVippsPaymentCompletesTheOrderWhenItArrives() throws Exception {
        logIn(MANAGER_KEY);
        Order order = paidOrder("1003", 32, 1);
        // 12.00 paid in cash, the rest asked for through Vipps
        order.getPayments().get(0).setAmount(Decimal.make(12));
        Payment vipps = new Payment();
        vipps.setType(Payment.PaymentType.VIPPS);
        vipps.setAmount(Decimal.make(20));
        order.getPayments().add(vipps);
        // The order is put back to state 0 and saved locally, so the periodic pass has an open
        // order to complete.
        order.setState(0);
        DbAPI.saveOrUpdate(order);
        AtomicBoolean started = new AtomicBoolean();
        // The wait needs only onComplete, and onError is empty, so a failure shows up as the
        // timeout.
        new PayOrderWithVippsAsync().execute(order, new no.obsavik.mobile.pos.network.GenericTaskListener() {
            @Override
            public void onComplete() {
                started.set(true);
            }

            @Override
            public void onError() {
            }
        });
        waitUntil(started::get);
        // A terminal record ties the order to the terminal UUID the periodic pass polls. The
        // record must be gone once the payment completes.
        CardTerminalOrder pending = new CardTerminalOrder();
        pending.setOrderUuid(order.getUuid());
        pending.setTerminalUuid("TERMINAL_VIPPS");
        DbAPI.updateOrderTerminal(pending);

        // the main screen's periodic pass polls the external payments
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SYNC_INTERVAL_MS));
        // A completed order is uploaded in the background; the back office then holds it.
        waitUntil(() -> uploaded(order.getUuid()));

        // The completed order has type "O" and keeps the payment of 20 as its second payment.
        Order completed = DbAPI.getOrder(order.getUuid());
        assertEquals("O", completed.getType());
        assertEquals(Payment.PaymentType.VIPPS, completed.getPayments().get(1).getType());
        assertTrue(completed.getPayments().get(1).getAmount().isEqual(Decimal.make(20)));
        assertTrue(DbAPI.loadOrderTerminals().isEmpty());
    }

    @Test
    public void aHotelPaymentChargesTheGuestPickedFromTheRoomLookedUp() throws Exception {
        logIn(MANAGER_KEY);
        // With two payment types configured, the second option button leads to the hotel dialog
        // found below by its tag.
        DbAPI.Parameters.putString("PAYMENT_TYPES", "0,10");
        LicensedInstall.product("2001", "Kanelbolle", "7040001000039", 29);
        MainActivity activity = MainActivity.getInstance();
        // The barcode is entered on the sale screen, and the wait ends when the cart's order has a
        // line.
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000039");
        sale.findViewById(R.id.button_enter).performClick();
        waitUntil(() -> Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().hasLines());
        Order order = Cart.INSTANCE.getOrder();
        // Moves to the pay page; idling lets that fragment be shown before its view is used.
        activity.findViewById(R.id.button_page_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View pay = activity.getNumpadPayFragment().getView();
        pay.findViewById(R.id.btnPaymentOption2).performClick();
        pay.findViewById(R.id.buttonEnter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog hotel = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayHotelDialog")).getDialog();
        EditText room = hotel.findViewById(R.id.roomText);
        ListView guests = hotel.findViewById(R.id.room_guest_list);
        Button ok = hotel.getButton(DialogInterface.BUTTON_POSITIVE);

        // OK waits for a guest of the room looked up
        for (String number : new String[]{"101", "102"}) {
            // The old adapter is kept so the wait can tell when the lookup has installed a new
            // one.
            ListAdapter before = guests.getAdapter();
            room.setText(number);
            hotel.findViewById(R.id.room_ok_button).performClick();
            waitUntil(() -> guests.getAdapter() != before);
            // OK stays disabled after each lookup until a guest of that room is picked. The last
            // guest in the list is then picked.
            assertFalse(ok.isEnabled());
            guests.performItemClick(null, guests.getCount() - 1, 0);
        }
        // the room edited after the lookup is not the one charged
        room.setText("101");
        // The charge goes to room 102, the last one looked up, and the text typed after the lookup
        // is ignored.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Order paid = DbAPI.getOrder(order.getUuid());
        assertEquals("102", paid.getRoom());
        assertEquals(0, paid.getGuestNumber());
        assertEquals(Payment.PaymentType.HOTEL, paid.getPayments().get(0).getType());
        assertEquals("102", paid.getPayments().get(0).getNumber());
        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    @Test
    public void onlyTheOrdersParkedSinceTheLastLoadAreLoadedForPrint() throws Exception {
        logIn(MANAGER_KEY);
        // Both orders are uploaded directly. The 5 ms sleeps put the last-print mark strictly
        // between their times, so only the later order counts as new and is stored locally.
        Order before = paidOrder("1002", 30, 1);
        Order after = paidOrder("2001", 29, 1);
        Server.getInstance().getCartService().uploadOrders(Collections.singletonList(before), false).execute();
        Thread.sleep(5);
        LoadOrdersForPrintAsync.updateLastDateForPrint();
        Thread.sleep(5);
        Server.getInstance().getCartService().uploadOrders(Collections.singletonList(after), false).execute();
        AtomicReference<Boolean> loaded = new AtomicReference<>();

        new LoadOrdersForPrintAsync().executeInBackground(loaded::set);
        waitUntil(() -> loaded.get() != null);

        assertNotNull(DbAPI.getOrder(after.getUuid()));
        assertNull(DbAPI.getOrder(before.getUuid()));
    }

    @Test
    public void theWebshopOrdersSinceTheLastPrintAreLoaded() throws Exception {
        logIn(MANAGER_KEY);
        // With this last-load mark, exactly one webshop order, id 7002, is loaded onto the main
        // screen.
        DbAPI.Parameters.putString(LoadWebshopOrdersForPrintAsync.LAST_LOAD_FROM_WEBSHOP_FOR_PRINT, "20260301000000000");
        AtomicReference<Boolean> loaded = new AtomicReference<>();

        new LoadWebshopOrdersForPrintAsync().executeInBackground(loaded::set);
        waitUntil(() -> loaded.get() != null);

        assertEquals(1, MainActivity.getInstance().getWebshopOrders().size());
        assertEquals(7002, MainActivity.getInstance().getWebshopOrders().get(0).id);
    }

    /**
     * Any failure, including a connection error, counts as not uploaded, so waitUntil keeps
     * polling instead of failing at once.
     */
    private static boolean uploaded(String uuid) {
        try {
            return Server.getInstance().getOrderService().loadOrderByUuid(uuid).execute().isSuccessful();
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void anApprovedSumUpPaymentGetsItsCardDataFromTheBackOffice() throws Exception {
        logIn(MANAGER_KEY);
        DbAPI.Parameters.putString("SUMUP_MERCHANTID", "MC4X9K2P");

        // doInBackground is called on the test thread, so the back-office lookup runs
        // synchronously. The seeded transaction gives result 0, amount 3500 and issuer 3.
        TerminalResponse approved = new SumUpTransactionAsync("none").doInBackground(sumUpResult("TDMSU7K2QX"));
        assertEquals(0, approved.getResult());
        assertEquals("TDMSU7K2QX", approved.getSessionNumber());
        assertEquals(3500, approved.getTotalAmount());
        assertEquals(3, approved.getIssuerId());

        // another merchant's transaction is not served, and the answer gets no result
        DbAPI.Parameters.putString("SUMUP_MERCHANTID", "MC0OTHER");
        // With another merchant id set, the same transaction code returns a response with no
        // session number.
        TerminalResponse foreign = new SumUpTransactionAsync("none").doInBackground(sumUpResult("TDMSU7K2QX"));
        assertNull(foreign.getSessionNumber());
    }

    /**
     * Builds the result intent the task reads: result code 1, a message and the transaction code.
     */
    private static Intent sumUpResult(String code) {
        Intent intent = new Intent();
        intent.putExtra("smp-result-code", 1);
        intent.putExtra("smp-message", "Approved");
        intent.putExtra("smp-tx-code", code);
        return intent;
    }

    // ---------------------------------------------------------------- sync

    @Test
    public void theSyncFillsTheLocalTablesAndSendsTheJournal() throws Exception {
        logIn(MANAGER_KEY);
        Order order = paidOrder("1001", 35, 1);
        // The event is recorded asynchronously, and the wait makes sure it is stored with its
        // order before the journal is sent.
        EventAPI.orderEvent(PosEventAction.ORDER_CREATED, order);
        waitUntil(() -> EventAPI.getUnsentEvents().stream().anyMatch(e -> order.getUuid().equals(e.getEvent().getUuid()) && e.getOrder() != null));

        // The local tables are filled first, then the events are sent, and both must report
        // success.
        assertTrue(new SynchronizeDataAsync().sync());
        assertTrue(new SendEventsAsync().sync());

        assertEquals("Demo Kafe", DbAPI.Parameters.getString("SHOP_NAME"));
        assertEquals("Kaffe", DbAPI.getProduct("1001").getName());
        assertEquals("Kaffe", DbAPI.getProductByBarcode("7040001000015").getName());
        assertEquals("Kari", DbAPI.getCustomer("501").getFirstName());
        assertEquals(1, DbAPI.getCustomPaymentTypes().size());
        assertEquals(2, DbAPI.getQuickLaunchGrid(1).getCells().get(2).getChildGridId());
        assertTrue(EventAPI.getUnsentEvents().isEmpty());
        // Afterwards the server holds exactly one event for the order, and none is left unsent
        // locally.
        assertEquals(1, Server.getInstance().getOrderService().loadOrderEventsByUuid(order.getUuid()).execute().body().size());
    }

    @Test
    public void aSyncWithoutLoginFailsAndKeepsTheLocalData() throws Exception {
        // A product is stored locally first so the test can show that the failed sync leaves it.
        DbAPI.saveOrUpdate(paidOrder("1001", 35, 1).getLines().get(0).getProduct());

        assertFalse(new SynchronizeDataAsync().sync());
        assertNotNull(DbAPI.getProduct("1001"));
    }

    @Test
    public void aCashCountPushWithoutLoginReportsTheFailure() throws Exception {
        AtomicReference<Boolean> pushed = new AtomicReference<>();

        // Without a login, the push reports false to its callback.
        new PushDataForCashCountAsync().execute(pushed::set);
        waitUntil(() -> pushed.get() != null);

        assertFalse(pushed.get());
    }

    // ---------------------------------------------------------------- gift cards

    @Test
    public void giftCardsAreLoadedAndSearched() throws Exception {
        logIn(MANAGER_KEY);

        // Each lookup is awaited for up to 10 s. An unknown card number gives null.
        Prepaid card = new GiftCardLoadAsync().execute("101", "123456").get(10, TimeUnit.SECONDS);
        Prepaid sk = new SKGiftCardLoadAsync().execute("101", "45", "S").get(10, TimeUnit.SECONDS);
        List<Prepaid> issued = new GetPrepaidsAsync().execute("2026-01-01", "2026-01-31", "").get(10, TimeUnit.SECONDS);

        assertTrue(card.getAmount().isEqual(Decimal.make(500)));
        assertTrue(sk.getAmount().isEqual(Decimal.make(250)));
        assertEquals(1, issued.size());
        assertNull(new GiftCardLoadAsync().execute("101", "000000").get(10, TimeUnit.SECONDS));
    }

    // ---------------------------------------------------------------- real-time channel

    @Test
    public void theRealTimeChannelOpensForALoggedInAccountOnly() throws Exception {
        Account account = logIn(MANAGER_KEY);
        String wsUrl = baseUrl.replace("http://", "ws://") + "/websocket/auth/websocket";

        assertEquals(LifecycleEvent.Type.OPENED, firstEvent(wsUrl, account.getToken()));
        assertEquals(LifecycleEvent.Type.ERROR, firstEvent(wsUrl, "not-a-token"));
    }

    /**
     * Connects with the token in both the socket's HTTP header and the STOMP connect header.
     * compareAndSet keeps only the first lifecycle event. The helper checks that the connected
     * flag agrees with that event and disconnects before returning.
     */
    private static LifecycleEvent.Type firstEvent(String wsUrl, String token) throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        StompClient client = Stomp.over(wsUrl, headers, new OkHttpClient());
        AtomicReference<LifecycleEvent.Type> first = new AtomicReference<>();
        client.lifecycle().subscribe(event -> first.compareAndSet(null, event.getType()));
        client.connect(Collections.singletonList(new StompHeader("Authorization", "Bearer " + token)));
        waitUntil(() -> first.get() != null);
        assertEquals(first.get() == LifecycleEvent.Type.OPENED, client.isConnected());
        client.disconnect();
        return first.get();
    }

    // ---------------------------------------------------------------- update check

    @Test
    public void anAppBelowTheMinimumVersionMustUpdate() throws Exception {
        VersionChecker checker = new VersionChecker();

        // Version 0.9.0 must update and 1.0.0 need not, so the server's minimum lies above 0.9.0
        // and at or below 1.0.0.
        assertTrue(checker.isUpdateRequired("no.obsavik.mobile.pos", "0.9.0").toBlocking().single().isUpdateRequired());
        assertFalse(checker.isUpdateRequired("no.obsavik.mobile.pos", "1.0.0").toBlocking().single().isUpdateRequired());
    }

    @Test
    public void anAppNewerThanTheServersVersionNeedsNoUpdate() throws Exception {
        assertFalse(new VersionChecker().isUpdateRequired("no.obsavik.mobile.pos", "1.1.0").toBlocking().single().isUpdateRequired());
    }

    // ---------------------------------------------------------------- sync at the main screen's start

    @Test
    public void theSyncAtStartStoresProductsAndAreasAndMarksTheReconciliationSent() throws Exception {
        logIn(MANAGER_KEY);
        // The reconciliation is saved unsent before a second main screen is built. That screen's
        // start-up sync must send it, and the wait ends when none is left unsent.
        String reconciliation = DbAPI.saveReconciliation(null, "RECONCILIATION");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> DbAPI.getNotSentReconciliations().isEmpty());

        assertEquals("Kaffe", DbAPI.getProduct("1001").getName());
        assertEquals("Salen", DbAPI.getAreas().get(0).getName());
        assertEquals(2, DbAPI.getAreas().get(0).getTables().size());
        assertTrue(DbAPI.getReconciliation("101", reconciliation).isSent());
    }

    @Test
    public void aSyncedGiftCardProductSoldIsIssuedAsAGiftCard() throws Exception {
        logIn(MANAGER_KEY);
        Robolectric.buildActivity(MainActivity.class).setup();
        // This product exists only after the start-up sync stores it. Selling it must then issue
        // one gift card of 500.
        waitUntil(() -> DbAPI.getProduct("9001") != null);
        AtomicReference<OrderPaymentResponse> response = new AtomicReference<>();

        new SendOrderWithPaymentAsync(response::set).execute(paidOrder("9001", 500, 1));
        waitUntil(() -> response.get() != null);

        assertEquals(1, response.get().getGiftCards().size());
        assertTrue(response.get().getGiftCards().get(0).getAmount().isEqual(Decimal.make(500)));
    }

    // ---------------------------------------------------------------- table web page

    @Test
    public void theTableWebPageOpensWithTheWebTokenOfTheLoggedInAccount() throws Exception {
        logIn(MANAGER_KEY);
        TableWebViewDialog table = new TableWebViewDialog();
        table.show(MainActivity.getInstance().getSupportFragmentManager(), "TableWebViewDialog");
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = table.getDialog().findViewById(R.id.table_webView);

        waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);

        // The token in the URL must be 36 hex digits and dashes, the form of a UUID string.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches(".*&token=[0-9a-f-]{36}&.*"));
    }

    // ---------------------------------------------------------------- offline while loading

    @Test
    public void aProductLoadedByIdOfflineKeepsItsPriceAndNewLine() throws Exception {
        // The product is stored locally and the network turned off before the first load, which
        // puts one line on the cart's order.
        LicensedInstall.product("2001", "Kanelbolle", "7040001000039", 29);
        goOffline();
        new ProductLoadByIDAsync().execute("2001");
        waitUntil(() -> Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().hasLines());
        Order order = Cart.INSTANCE.getOrder();

        ProductLoadByIDAsync again = new ProductLoadByIDAsync();
        // With force new line set, the load with 10 as its second argument must add a separate
        // line priced 10. The wait also ends if the quantity was merged, so the assert reports
        // that case instead of timing out.
        again.setForceNewLine(true);
        again.execute("2001", "10");
        waitUntil(() -> order.getLines().size() == 2 || order.getLines().get(0).getQuantity().isGreater(Decimal.ONE));

        assertEquals(2, order.getLines().size());
        assertTrue(order.getLines().get(1).getPrice().isEqual(Decimal.make(10)));
    }

    @Test
    public void aProductLoadedByIdOfflineReachesItsListenerFromTheLocalTable() throws Exception {
        LicensedInstall.product("2001", "Kanelbolle", "7040001000039", 29);
        goOffline();
        List<Product> loaded = new ArrayList<>();

        // With a listener, the product found in the local table is handed to it.
        new ProductLoadByIDAsync(loaded::add).execute("2001");
        waitUntil(() -> !loaded.isEmpty());

        assertEquals("Kanelbolle", loaded.get(0).getName());
    }
}
