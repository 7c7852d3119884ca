/*
 * Drives MainActivity under Robolectric through the licence check, selling from the quick-launch
 * grid and barcode field, cash and card payment, cart actions, the drawer, self-service mode, and
 * dialogs across stop, resume and recreation. The tests share static state: the Cart.INSTANCE
 * singleton, DbAPI parameters and records, and CardTerminalFactory.instance, which the @Before
 * method resets. startLicensed seeds a licence, product P2 and a one-cell menu, then starts the
 * screen. Most actions are followed by ShadowLooper.idleMainLooper so that work posted to the main
 * looper, such as dialog fragment commits, has run before anything is asserted.
 */
package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.data.cashcount.CashcountReference;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.ui.dialog.AddTipsDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;
import no.obsavik.mobile.pos.ui.dialog.CashcountSplitManualDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerSearchDialog;
import no.obsavik.mobile.pos.ui.dialog.MoveTableOrdersDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderLineEditMenuDialog;
import no.obsavik.mobile.pos.ui.dialog.PaySwishMobileDialog;
import no.obsavik.mobile.pos.ui.dialog.PaySwishQrCodeDialog;
import no.obsavik.mobile.pos.ui.dialog.ProductEditDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.fragment.utils.CartButtonViewBinder;

/**
 * The POS main screen as a user meets it: behind the licence, then selling, paying and the cart,
 * admin and self-service actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void emptyCart() {
        // Cart.INSTANCE is a singleton that outlives each test, so its orders are replaced with an
        // empty list to keep one test's lines from reaching the next.
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        // Clears the static terminal instance so a terminal set by one test is not seen by the
        // next.
        CardTerminalFactory.instance = null;
    }

    private MainActivity startLicensed() {
        // Without this parameter the screen sends the user to onboarding, as the first test shows.
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENCE");
        Product tea = new Product();
        tea.setId("P2");
        tea.setName("Tea");
        // Barcode 456 and price 20 are what the barcode test scans and pays for: 20 in the order,
        // 50 tendered, -30 balance.
        tea.setBarcode("456");
        tea.setPrice(Decimal.make(20));
        DbAPI.saveOrUpdate(tea);
        QuickLaunchMenuBase menu = new QuickLaunchMenuBase();
        menu.setId(1);
        menu.setName("Main");
        // The menu refers to its grid by id, so this value must equal the grid id set below.
        menu.setMenuGridId(10);
        QuickLaunchMenuGrid grid = new QuickLaunchMenuGrid();
        grid.setId(10);
        grid.setSizeX(3);
        grid.setSizeY(3);
        // A single cell in a 3 by 3 grid, so the tests reach it as child 0 of the grid's
        // RecyclerView.
        QuickLaunchMenuCell cell = new QuickLaunchMenuCell();
        cell.setId(100);
        cell.setText("Tea");
        // The cell sells by product id, so it must match tea's id P2.
        cell.setProductId("P2");
        grid.getCells().add(cell);
        DbAPI.saveQuickLaunchMenus(Collections.singletonList(menu), Collections.singletonList(grid));
        // setup() takes the activity through creation and resume, so its fragments and views exist
        // once this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work the activity posted while starting, such as fragment transactions.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void withoutLicenceTheAppGoesToOnboarding() {
        // No LICENSE parameter is put here, so the unlicensed path runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        // The screen finishes itself after starting onboarding.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withLicenceTheMainScreenShowsCartAndSalePage() {
        MainActivity activity = startLicensed();
        assertNotNull(activity.getCartFragment().getView());
        assertNotNull(activity.getQuickLaunchFragment().getView());
        // An active order exists even though the cart was emptied before the test.
        assertTrue(Cart.INSTANCE.hasActiveOrder());
        // Next adds the payment numpad fragment and previous removes it again.
        activity.onClickSwitchPageNext();
        assertTrue(activity.getNumpadPayFragment().isAdded());
        activity.onClickSwitchPagePrev();
        assertFalse(activity.getNumpadPayFragment().isAdded());
    }

    @Test
    public void aRecreatedMainScreenStillSwitchesToThePaymentPageAndBack() {
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENCE");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating checks that the page buttons are wired again on the new instance; they are
        // clicked as views here, not through the activity's methods.
        controller.recreate();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.button_page_next).performClick();
        assertTrue(activity.getNumpadPayFragment().isAdded());
        activity.findViewById(R.id.button_page_prev).performClick();
        assertFalse(activity.getNumpadPayFragment().isAdded());
    }

    @Test
    public void aQuickLaunchCellSellsItsProduct() {
        MainActivity activity = startLicensed();
        RecyclerView grid = activity.getQuickLaunchFragment().getView().findViewById(R.id.qlm_grid);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildAt(0) would have nothing to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick();
        assertEquals(1, Cart.INSTANCE.getOrder().getLines().size());
        // Adding a line also makes it the cart's selected line.
        assertEquals("Tea", Cart.selectedLine.getText());
    }

    @Test
    public void aScannedBarcodePaidInCashCompletesTheOrder() {
        MainActivity activity = startLicensed();
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("456");
        // Enter looks up 456 in the field and adds tea, so the order amount becomes 20.
        sale.findViewById(R.id.button_enter).performClick();
        String uuid = Cart.INSTANCE.getOrder().getUuid();
        assertEquals(0, Cart.INSTANCE.getOrder().getAmount().compareTo(Decimal.make(20)));

        activity.onClickSwitchPageNext();
        View pay = activity.getNumpadPayFragment().getView();
        ((EditText) pay.findViewById(R.id.numpad_edit_text)).setText("50");
        // Entering 50 on the payment page pays the order in cash.
        pay.findViewById(R.id.buttonEnter).performClick();
        ShadowLooper.idleMainLooper();

        Order done = DbAPI.getOrder(uuid);
        assertEquals(Order.STATE_COMPLETED, done.getState());
        assertEquals(0, done.getPaidAmount().compareTo(Decimal.make(50)));
        // The balance is amount minus paid, 20 - 50 = -30, the change owed.
        assertEquals(0, done.getBalance().compareTo(Decimal.make(-30)));
        // Completing an order replaces it in the cart with a new one under another uuid.
        assertNotEquals(uuid, Cart.INSTANCE.getOrder().getUuid());
    }

    @Test
    public void anUnknownBarcodeSellsNothing() {
        MainActivity activity = startLicensed();
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("999");
        // 999 matches no product, so no line is added and a not-found dialog is shown.
        sale.findViewById(R.id.button_enter).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Cart.INSTANCE.getOrder().hasLines());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProductNotFoundDialog"));
    }

    @Test
    public void cartActionsAddAnOrderAndDeleteTheSelectedLine() {
        MainActivity activity = startLicensed();
        Product tea = DbAPI.getProduct("P2");
        // Tea goes into the first order, which the delete step below works on.
        activity.getCartFragment().addProduct(tea, false);
        CartButtonViewBinder buttons = activity.getCartFragment().getCartButtons();

        // ADD_ORDER adds a second order and makes it the active one.
        buttons.onMenuAction(CartButtonViewBinder.ADD_ORDER);
        assertEquals(2, Cart.INSTANCE.getOrders().size());

        // Selecting position 0 brings back the order that holds the tea line.
        activity.getCartFragment().selectOrderOnPosition(0);
        // DELETE_LINE acts on Cart.selectedLine, so it is pointed at that order's line first.
        Cart.selectedLine = Cart.INSTANCE.getOrder().getLines().get(0);
        buttons.onMenuAction(CartButtonViewBinder.DELETE_LINE);
        assertFalse(Cart.INSTANCE.getOrder().hasLines());
    }

    @Test
    public void theDrawerOpensTheAdminScreens() {
        MainActivity activity = startLicensed();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // The drawer lists three entries; position 0 puts an admin fragment into the page
        // container.
        assertEquals(3, drawer.getAdapter().getCount());
        drawer.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.page_container));
    }

    @Test
    public void selfServiceModeReplacesTheSalePage() {
        MainActivity activity = startLicensed();
        // Self-service mode is stored in the SELF_SERVICE_MODE parameter, not only in the
        // activity.
        activity.showSelfServiceMode();
        assertTrue(activity.isInSelfServiceMode());
        assertTrue(DbAPI.Parameters.getBoolean("SELF_SERVICE_MODE", false));
        assertNotNull(activity.getSelfServiceScanFragment());
    }

    @Test
    public void theProgressDialogShowsAndHides() {
        MainActivity activity = startLicensed();
        // The progress dialog is a fragment tagged POS_PROGRESS, so it appears and goes only after
        // the looper runs.
        activity.showProgressDialog("Processing..", false);
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("POS_PROGRESS"));
        activity.hideProgressDialog();
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("POS_PROGRESS"));
    }

    @Test
    public void theTableDialogOpensAndCloses() {
        MainActivity activity = startLicensed();
        CartButtonViewBinder buttons = activity.getCartFragment().getCartButtons();
        buttons.openTableDialog();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TableViewDialog"));
        buttons.dismissTableDialog();
        ShadowLooper.idleMainLooper();
        // Dismissing also clears the binder's tableViewDialog field.
        assertEquals(null, buttons.tableViewDialog);
    }

    @Test
    public void zoomingTheTablePlanBeforeItsAreasLoadKeepsThePlanOpen() {
        // With the dynamic table view on, the table dialog's neutral button opens the plan view.
        DbAPI.Parameters.putBoolean("USE_DYNAMIC_TABLE_VIEW", true);
        MainActivity activity = startLicensed();
        activity.getCartFragment().getCartButtons().openTableDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog tables = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TableViewDialog")).getDialog();
        tables.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Dialog plan = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PlanViewDialog")).getDialog();
        // Zoom is pressed at once, before the plan's areas have loaded; the plan must stay
        // showing.
        plan.findViewById(R.id.button_zoom_in).performClick();
        assertTrue(plan.isShowing());
    }

    @Test
    public void aProductShownByALongPressIsClosedWhenTheMainScreenIsRecreated() {
        MainActivity activity = startLicensed();
        RecyclerView grid = activity.getQuickLaunchFragment().getView().findViewById(R.id.qlm_grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        // A long press on a cell shows the product in a ProductViewDialog.
        grid.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProductViewDialog"));
        activity.recreate();
        ShadowLooper.idleMainLooper();
        // The old reference belongs to the destroyed instance, so the new screen is read through
        // MainActivity.getInstance().
        assertNull(MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag("ProductViewDialog"));
    }

    /**
     * A terminal that approves every purchase at once, as a terminal's library reports it.
     */
    private static class ApprovingTerminal extends no.obsavik.mobile.pos.hardware.terminal.CardTerminal {
        /**
         * Builds a terminal with its own config, uuid T1, that needs no hardware.
         */
        ApprovingTerminal() {
            super(new no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig());
            getConfig().setUuid("T1");
            getConfig().setName("Test terminal");
            terminalType = 99;
        }

        /**
         * Reports an open, connected terminal that is not in bank mode, so payment can go ahead.
         */
        @Override public boolean isOpen() { return true; }
        @Override public int open() { return 1; }
        @Override public boolean isInBankMode() { return false; }
        @Override public boolean isConnected() { return true; }

        @Override
        public int purchase(String orderUuid, no.obsavik.mobile.pos.hardware.terminal.TerminalRequest request) {
            // The response echoes the requested total with a card issuer, as an approval would.
            no.obsavik.mobile.pos.hardware.terminal.TerminalResponse response = new no.obsavik.mobile.pos.hardware.terminal.TerminalResponse();
            response.setTotalAmount(request.getTotalAmount());
            response.setCardIssuerName("VISA");
            // The receipt text is posted before the completion event, both under terminal id T1;
            // the test expects this text as the order's first receipt.
            no.obsavik.mobile.pos.bus.EventBus.getInstance().postSticky(
                    new no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalPrintTextEvent("T1", response).setPrintText("CARD RECEIPT"));
            no.obsavik.mobile.pos.bus.EventBus.getInstance().postSticky(
                    new no.obsavik.mobile.pos.hardware.terminal.events.CardTerminalTransactionCompleteEvent("T1", response));
            // The events are posted inside purchase, so approval arrives without waiting.
            return 1;
        }

        /**
         * Every other terminal operation is a stub that returns 0 and posts nothing.
         */
        @Override public int refund(String orderUuid, no.obsavik.mobile.pos.hardware.terminal.TerminalRequest request) { return 0; }
        @Override public int reconciliation(String operId) { return 0; }
        @Override public int cancel(String operId) { return 0; }
        @Override public int printLastCardPaymentTransaction(String operId) { return 0; }
        @Override public int xreport(String operId) { return 0; }
        @Override public int zreport(String operId) { return 0; }
        @Override public void testConnectionAndReconnectIfLost(String operId) { }
    }

    @Test
    public void anApprovedCardPaymentCompletesTheOrderWithTheTerminalsReceipt() {
        MainActivity activity = startLicensed();
        activity.getCartFragment().addProduct(DbAPI.getProduct("P2"), false);
        String uuid = Cart.INSTANCE.getOrder().getUuid();
        activity.onClickSwitchPageNext();
        // The amount "20" equals tea's price, so the card payment covers the whole order.
        activity.getNumpadPayFragment().doCardPayment(new ApprovingTerminal(), "20");
        ShadowLooper.idleMainLooper();

        Order done = DbAPI.getOrder(uuid);
        assertEquals(Order.STATE_COMPLETED, done.getState());
        // The first payment is of type CARD and the first receipt holds the terminal's print text.
        assertEquals(no.obsavik.mobile.pos.data.Payment.PaymentType.CARD, done.getPayments().get(0).getType());
        assertEquals("CARD RECEIPT", done.getReceipts().get(0).getContent());
    }

    /**
     * Neither product is saved to DbAPI; they go straight into the cart, where a serial product
     * and a bundle product each open an edit dialog.
     */
    private static void addASerialAndABundleProduct(MainActivity activity) {
        Product watch = new Product();
        watch.setId("P8");
        watch.setName("Watch");
        watch.setPrice(Decimal.make(100));
        watch.setSerial(true);
        Product menu = new Product();
        menu.setId("P9");
        menu.setName("Menu");
        menu.setPrice(Decimal.make(80));
        menu.setType(Product.TYPE_BUNDLE);
        activity.getCartFragment().addProduct(watch, false);
        activity.getCartFragment().addProduct(menu, false);
        // Lets those two dialog fragments be committed before callers look for them.
        ShadowLooper.idleMainLooper();
    }

    private static void closeTheSerialAndBundleDialogs(MainActivity activity) {
        DialogFragment serial = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderLineEditSerialDialog");
        DialogFragment bundle = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderLineEditBundleDialog");
        assertNotNull(serial);
        assertNotNull(bundle);
        // The serial dialog is left with its cancel button and the bundle dialog with its positive
        // button, so neither remains open.
        serial.getView().findViewById(R.id.button_cancel).performClick();
        ((AlertDialog) bundle.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void serialAndBundleDialogsRefusedWhileTheScreenIsStoppedOpenOnceItIsBack() {
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENCE");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The products are added while the screen is stopped, when the dialogs must be refused;
        // after restart and resume they must open, which the close helper asserts.
        controller.pause().stop();
        addASerialAndABundleProduct(controller.get());
        controller.restart().resume();
        addASerialAndABundleProduct(controller.get());
        closeTheSerialAndBundleDialogs(controller.get());
    }

    @Test
    public void dialogsOpenWhenTheMainScreenIsRecreatedCloseAndTheLineDialogsOpenAgain() {
        MainActivity activity = startLicensed();
        FragmentManager fm = activity.getSupportFragmentManager();
        addASerialAndABundleProduct(activity);
        PaySwishMobileDialog.show(fm, Decimal.make(20));
        PaySwishQrCodeDialog.show(fm, Decimal.make(20));
        ProductEditDialog.show(fm, DbAPI.getProduct("P2"));
        CashcountReference reference = new CashcountReference();
        reference.setCards(new ArrayList<>());
        // An anonymous CashcountDialog supplies a reference with an empty card list for the split
        // dialog.
        CashcountSplitManualDialog.show(fm, new CashcountDialog() {
            @Override public CashcountReference getReference() { return reference; }
        }, null, new HashMap<>(), Decimal.make(5));
        ShadowLooper.idleMainLooper();
        activity.recreate();
        ShadowLooper.idleMainLooper();
        // After recreation none of the six dialogs may be found on the new screen.
        for (String tag : new String[]{"OrderLineEditSerialDialog", "OrderLineEditBundleDialog", "PaySwishMobileDialog",
                "PaySwishQrCodeDialog", "ProductEditDialog", "CashcountSplitManualDialog"}) {
            assertNull(tag, MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(tag));
        }
        // Adding the products again proves the line dialogs can still open after the recreation.
        addASerialAndABundleProduct(MainActivity.getInstance());
        closeTheSerialAndBundleDialogs(MainActivity.getInstance());
    }

    /**
     * Recreates the screen and returns the new instance, since the old one is destroyed.
     */
    private static MainActivity recreated(MainActivity activity) {
        activity.recreate();
        ShadowLooper.idleMainLooper();
        return MainActivity.getInstance();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds at most, draining the main
        // looper each round so that loaded results are posted; on timeout it just returns and the
        // caller's assertion reports it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aCustomerSearchOpenWhenTheMainScreenIsRecreatedStaysOpenAndListsItsHits() throws InterruptedException {
        Customer customer = new Customer();
        customer.setId("501");
        customer.setFirstName("Kari");
        customer.setLastName("Kunde");
        customer.setActive(true);
        // An active customer is saved before the screen starts so the search has a hit.
        DbAPI.saveOrUpdate(customer);
        MainActivity activity = startLicensed();
        // Clicking the cart title opens the customer search.
        activity.getCartFragment().getView().findViewById(R.id.title).performClick();
        ShadowLooper.idleMainLooper();
        // The search must survive recreation and be reached through the new activity.
        CustomerSearchDialog search = recreated(activity).getCustomerSearchDialog();
        assertTrue(search.isAdded());
        ListView list = search.getDialog().findViewById(R.id.customer_list);
        // The list adapter is set only after loading, so the test waits for it before counting one
        // hit.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aTableMoveOpenWhenTheMainScreenIsRecreatedClosesAndFreesTheAccount() throws InterruptedException {
        MainActivity activity = startLicensed();
        Order parked = new Order();
        parked.setUuid(UUID.randomUUID().toString());
        parked.setArea(1);
        parked.setTable(7);
        // The parked order sits at area 1, table 7, the first pair passed to the move dialog.
        DbAPI.saveOrUpdate(parked);
        MoveTableOrdersDialog move = MoveTableOrdersDialog.show(activity.getSupportFragmentManager(), 1, 7, 1, 8, done -> { });
        ShadowLooper.idleMainLooper();
        RecyclerView orders = move.getDialog().findViewById(R.id.current_order_list);
        waitFor(() -> orders.getAdapter() != null);
        // The dialog lists the one parked order before the screen is recreated.
        assertEquals(1, orders.getAdapter().getItemCount());
        assertNull(recreated(activity).getSupportFragmentManager().findFragmentByTag("MoveTableOrdersDialog"));
        // Closing the move dialog on recreation must leave the account manager unlocked.
        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    @Test
    public void aTipsDialogOpenWhenTheMainScreenIsRecreatedCloses() {
        MainActivity activity = startLicensed();
        // The tips dialog is shown under its own tag so it can be looked up after recreation.
        new AddTipsDialog(Decimal.make(50), total -> { }).show(activity.getSupportFragmentManager(), "AddTipsDialog");
        ShadowLooper.idleMainLooper();
        assertNull(recreated(activity).getSupportFragmentManager().findFragmentByTag("AddTipsDialog"));
    }

    /**
     * Builds an unsaved bundle line of one menu at 80 for the menu dialog.
     */
    private static OrderLine menuLine() {
        Product menu = new Product();
        menu.setId("P9");
        menu.setName("Menu");
        menu.setPrice(Decimal.make(80));
        menu.setType(Product.TYPE_BUNDLE);
        OrderLine line = new OrderLine();
        line.setProduct(menu);
        line.setText("Menu");
        line.setPrice(Decimal.make(80));
        line.setQuantity(Decimal.ONE);
        return line;
    }

    @Test
    public void aMenuDialogRefusedWhileTheScreenIsStoppedOpensOnceItIsBackAndClosesWhenTheScreenIsRecreated() {
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENCE");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop();
        // Shown while stopped, the dialog must be refused; shown again after resume it must open.
        OrderLineEditMenuDialog.show(controller.get().getSupportFragmentManager(), menuLine(), new ArrayList<>(), false);
        controller.restart().resume();
        OrderLineEditMenuDialog.show(controller.get().getSupportFragmentManager(), menuLine(), new ArrayList<>(), false);
        ShadowLooper.idleMainLooper();
        // OrderLineEditMenuDialog shows under the OrderLineEditBundleDialog tag.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("OrderLineEditBundleDialog"));
        assertNull(recreated(controller.get()).getSupportFragmentManager().findFragmentByTag("OrderLineEditBundleDialog"));
        assertFalse(AccountManager.INSTANCE.isLocked());
        // Recreation must leave the running flag false so the dialog can open again later.
        assertFalse(OrderLineEditMenuDialog.isRunning);
    }
}
