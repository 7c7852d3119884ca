/*
 * Robolectric tests that drive MainActivity through its own widgets and check the results on the
 * shared Cart, in the database, in the event journal and on the account lock. Before each case,
 * LicensedInstall sets up an offline install with product 1001 at 35 and product 2001 at 25. A
 * case then sets any parameters it needs and calls start() or a helper built on it, such as
 * tender(). It clicks buttons and runs the main looper with idle() or waitUntil() so posted work
 * lands before it asserts. Helpers find views by id: cart panel buttons by their place in
 * CART_MENU, sale pages by their container, and dialogs by their fragment tags.
 */
package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import eu.quamera.baxi.client.BaxiCtrl;
import eu.quamera.baxi.terminal.NetsTerminalPeer;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.DiscountContext;
import no.obsavik.mobile.pos.data.DiscountSource;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.PosEventDTO;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProperty;
import no.obsavik.mobile.pos.hardware.terminal.NetsTerminal;
import no.obsavik.mobile.pos.ui.adapter.QuickLaunchMenuExplorerCellAdapter;
import no.obsavik.mobile.pos.ui.dialog.CashControlInitDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerSearchDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderLineEditSerialDialog;
import no.obsavik.mobile.pos.ui.dialog.PaymentZeroQuantityWarningDialog;
import no.obsavik.mobile.pos.ui.fragment.OrderDeliveryFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchExplorerFragment;
import no.obsavik.mobile.pos.ui.fragment.QuickLaunchExplorerTreeFragment;
import no.obsavik.mobile.pos.ui.fragment.selfservice.SelfServiceScanFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.fragment.utils.CartButtonViewBinder;
import no.obsavik.mobile.pos.ui.widget.SlidingButtonsPanel;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs on the main screen, used the way a user uses them (the cart's buttons, the numpad, the
 * quick-launch grid), behind the licence check: the install has stored what onboarding stores
 * (CHAIN_ID, BASE_URL, LICENSE) and the shop's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * The activity under test; start() and controller.recreate() replace it, so helpers always
     * read the current one through this field.
     */
    private MainActivity activity;

    @Before
    public void licensedInstall() {
        // Runs before every case, so each case starts offline with both products; a case that
        // needs parameters must set them before start(), since the activity reads them while it is
        // being set up.
        LicensedInstall.offline();
        // no back office in these tests: the sale stays local
        LicensedInstall.product("1001", "Product 1001", "7040001000015", 35);
        // Prices 35 and 25 are the base of the worked sums below: both lines together make 60, and
        // 1001 alone leaves 35 to pay.
        LicensedInstall.product("2001", "Product 2001", "7040002000014", 25);
    }

    private void start() {
        // setup() runs the activity through create, start and resume, so its fragments and views
        // exist when the case goes on.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task due on the paused main looper; clicks that post their work have no
        // visible effect until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scan(String code) {
        // Types the code into the quick-launch page's input field and presses its enter button,
        // the same path a barcode reader's input takes.
        View page = activity.getQuickLaunchFragment().getView();
        ((EditText) page.findViewById(R.id.input_field)).setText(code);
        page.findViewById(R.id.button_enter).performClick();
        // Without this idle the line the scan adds would not be in the cart yet when the caller
        // asserts.
        idle();
    }

    private View cartButton(int action) {
        // Panel buttons come in CART_MENU order, so an action's index in that list is the index of
        // its button in the panel.
        SlidingButtonsPanel panel = activity.getCartFragment().getView().findViewById(R.id.slide_panel);
        List<Integer> actions = new ArrayList<>();
        // The default list here must match the one the cart uses when CART_MENU is unset. For
        // example, action 7 is at index 8 of the default list, so the ninth button is returned.
        for (String id : DbAPI.Parameters.getString("CART_MENU", "1,2,3,4,6,9,10,11,7,5,8,12,13,14,15,16,17,18,20,21,22,25").split(",")) {
            actions.add(Integer.parseInt(id.trim()));
        }
        // An action that is not in the list gives indexOf -1, and get(-1) then throws, which fails
        // the case.
        return panel.getButtons().get(actions.indexOf(action));
    }

    // ---------------------------------------------------------------- quick-launch folders

    @Test
    public void aFolderCellOpensItsGridAndBackReturnsToTheMenu() {
        // Root grid 1 is two cells wide: Coffee sells 1001 and Bakery has no product, so it acts
        // as a folder. Grid 2 names cell 2 as its parent, so tapping Bakery opens it.
        QuickLaunchMenuBase menu = new QuickLaunchMenuBase();
        menu.setId(1);
        menu.setName("Main");
        menu.setMenuGridId(1);
        QuickLaunchMenuGrid root = new QuickLaunchMenuGrid();
        root.setId(1);
        root.setSizeX(2);
        root.setSizeY(1);
        // Cell indexes 0 and 1 are the adapter positions that clickCell uses below.
        root.setCells(Arrays.asList(cell(1, 0, "Coffee", "1001"), cell(2, 1, "Bakery", null)));
        QuickLaunchMenuGrid bakery = new QuickLaunchMenuGrid();
        bakery.setId(2);
        bakery.setSizeX(1);
        bakery.setSizeY(1);
        bakery.setParentCellId(2);
        bakery.setCells(Collections.singletonList(cell(3, 0, "Bun", "2001")));
        // The menus must be saved before start(), because the quick-launch page loads them when it
        // is created.
        DbAPI.saveQuickLaunchMenus(Collections.singletonList(menu), Arrays.asList(root, bakery));
        start();

        RecyclerView grid = activity.getQuickLaunchFragment().getView().findViewById(R.id.qlm_grid);
        View back = activity.getQuickLaunchFragment().getView().findViewById(R.id.button_back);
        // On the root grid there is nothing to go back to, so the back button is hidden.
        assertEquals(View.GONE, back.getVisibility());
        // Position 1 is Bakery; the grid then shows the one Bun cell of grid 2 and the back button
        // appears.
        clickCell(grid, 1);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, back.getVisibility());
        // Position 0 in the Bakery grid is Bun, which adds product 2001 to the cart.
        clickCell(grid, 0);
        back.performClick();
        idle();

        Order order = Cart.INSTANCE.getOrder();
        // After back the root's two cells are shown again, and the single line is Bun's. It is the
        // selected line and is already stored in the database under the order's uuid.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(1, order.getLines().size());
        assertEquals("2001", order.getLines().get(0).getProduct().getId());
        assertSame(order.getLines().get(0), Cart.selectedLine);
        assertEquals(1, DbAPI.getOrder(order.getUuid()).getLines().size());
    }

    @Test
    public void aGroupChosenOnTheSearchPageAfterASubgroupGoesBackToTheMenu() throws Exception {
        // Grid ids chain through parent cells: grid 1 is the root (parent 0), grid 2 opens from
        // Bakery (cell 2), grid 3 from Cakes (cell 5, inside grid 2) and grid 4 from Drinks (cell
        // 3).
        QuickLaunchMenuBase menu = new QuickLaunchMenuBase();
        menu.setId(1);
        menu.setMenuGridId(1);
        DbAPI.saveQuickLaunchMenus(Collections.singletonList(menu), Arrays.asList(
                grid(1, 0, cell(1, 0, "Coffee", "1001"), cell(2, 1, "Bakery", null), cell(3, 2, "Drinks", null)),
                grid(2, 2, cell(4, 0, "Bun", "2001"), cell(5, 1, "Cakes", null)),
                grid(3, 5, cell(6, 0, "Cake", "2001")), grid(4, 3, cell(7, 0, "Juice", "1001"))));
        start();
        activity.findViewById(R.id.button_view_search).performClick();
        // The search page is the visible fragment in the page container; it has a group list and a
        // cell grid.
        View page = salePage().getView();
        RecyclerView groups = page.findViewById(R.id.rvQlmGroupView);
        RecyclerView cells = page.findViewById(R.id.rvQlmMenuView);
        // The two groups are the root's folder cells, Bakery and Drinks, and the cell grid starts
        // on root grid 1. Loading is asynchronous, hence waitUntil.
        waitUntil(() -> groups.getAdapter().getItemCount() == 2 && shownGrid(cells) == 1);

        // Going Bakery, then Cakes, then Drinks leaves grid 4 reached from a deeper subgroup, and
        // the case checks that back from there returns to grid 1 and not to grid 2 or 3.
        clickCell(groups, 0);
        waitUntil(() -> shownGrid(cells) == 2);
        clickCell(cells, 1);
        waitUntil(() -> shownGrid(cells) == 3);
        // The group list may not have the second group laid out, so it is scrolled into view
        // before being clicked.
        groups.scrollToPosition(1);
        clickCell(groups, 1);
        waitUntil(() -> shownGrid(cells) == 4);
        page.findViewById(R.id.button_back).performClick();

        waitUntil(() -> shownGrid(cells) == 1);
    }

    /**
     * Builds a 2 by 2 grid opened by the cell with parentCellId; 0 marks a root grid, as root grid
     * 1 shows.
     */
    private static QuickLaunchMenuGrid grid(long id, long parentCellId, QuickLaunchMenuCell... cells) {
        QuickLaunchMenuGrid grid = new QuickLaunchMenuGrid();
        grid.setId(id);
        grid.setSizeX(2);
        grid.setSizeY(2);
        grid.setParentCellId(parentCellId);
        grid.setCells(Arrays.asList(cells));
        return grid;
    }

    /**
     * Gives -1 while the adapter has no grid yet, so waitUntil conditions stay false instead of
     * throwing.
     */
    private static long shownGrid(RecyclerView cells) {
        QuickLaunchMenuGrid grid = ((QuickLaunchMenuExplorerCellAdapter) cells.getAdapter()).getGrid();
        return grid != null ? grid.getId() : -1;
    }

    /**
     * A null productId makes a folder cell whose grid is found through its id; a product id makes
     * a selling cell.
     */
    private static QuickLaunchMenuCell cell(long id, int index, String text, String productId) {
        QuickLaunchMenuCell cell = new QuickLaunchMenuCell();
        cell.setId(id);
        cell.setIndex(index);
        cell.setText(text);
        cell.setProductId(productId);
        return cell;
    }

    private static void clickCell(RecyclerView grid, int position) {
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 800);
        // The position must be bound inside the 800 by 800 layout; otherwise the null holder
        // throws here.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    // ---------------------------------------------------------------- tendering

    @Test
    public void aPartPaymentTypedOnTheNumpadLeavesTheRestToPay() {
        start();
        // Product 1001 is scanned, so 35 is owed.
        scan("7040001000015");

        // The next page button moves from the sale page to the pay page.
        activity.findViewById(R.id.button_page_next).performClick();
        idle();
        View pay = activity.getNumpadPayFragment().getView();
        // Typing 1 then 0 and pressing enter tenders 10 of the 35.
        pay.findViewById(R.id.button1).performClick();
        pay.findViewById(R.id.button0).performClick();
        pay.findViewById(R.id.buttonEnter).performClick();
        idle();

        Order order = Cart.INSTANCE.getOrder();
        assertEquals(1, order.getPayments().size());
        // 35 − 10 = 25 is still owed, the order stays in state 0 and the pay page remains, showing
        // 25 as the remaining amount.
        assertTrue(order.getBalance().isEqual(Decimal.make(25)));
        assertEquals(0, order.getState());
        assertTrue(activity.isPayPageShown());
        assertTrue(activity.getNumpadPayFragment().getRemainingPositiveAmountToPay().isEqual(Decimal.make(25)));
    }

    @Test
    public void aLoneDotEnteredOnThePayPageIsClearedAndPaysNothing() {
        // A dot with no digits is tendered on its own; no payment is recorded and the whole 35 is
        // still owed.
        Order order = tender("7040001000015", R.id.buttonDot);

        assertTrue(order.getPayments().isEmpty());
        assertTrue(order.getBalance().isEqual(Decimal.make(35)));
        assertTrue(activity.isPayPageShown());
    }

    // ---------------------------------------------------------------- park and recall

    @Test
    public void aParkedOrderLeavesTheCartAndIsListedForRecall() {
        start();
        scan("7040001000015");
        // Keeps the order object so its uuid can be looked up after parking.
        Order parked = Cart.INSTANCE.getOrder();

        cartButton(CartButtonViewBinder.PARK).performClick();
        idle();

        // Parking swaps in a new empty order, and the parked one must be among the parked pointers
        // that DbAPI.getParkedOrders returns for "101".
        assertFalse(Cart.INSTANCE.getOrder().hasLines());
        boolean listed = false;
        for (OrderPointer pointer : DbAPI.getParkedOrders("101")) {
            listed |= pointer.uuid.equals(parked.getUuid());
        }
        assertTrue(listed);

        // Loading the parked order puts it back as the cart's only order with its 35, and the pay
        // page is shown.
        cartButton(CartButtonViewBinder.LOAD).performClick();
        idle();
        assertEquals(1, Cart.INSTANCE.getOrders().size());
        assertEquals(parked.getUuid(), Cart.INSTANCE.getOrder().getUuid());
        assertTrue(Cart.INSTANCE.getOrder().getAmount().isEqual(Decimal.make(35)));
        assertTrue(activity.isPayPageShown());
    }

    // ---------------------------------------------------------------- order dialogs

    @Test
    public void theDiscountNoteAndSplitButtonsOpenTheirDialogs() {
        start();
        scan("7040001000015");
        // Two lines are scanned before the three buttons are pressed. All three clicks are made
        // before one idle, so all three dialogs must be added by the time it runs.
        scan("7040002000014");

        cartButton(CartButtonViewBinder.DISCOUNT).performClick();
        cartButton(CartButtonViewBinder.ADDNOTE).performClick();
        cartButton(CartButtonViewBinder.SPLIT).performClick();
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("discountdialog").isAdded());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("addordernote").isAdded());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SplitOrderNewDialog").isAdded());
    }

    @Test
    public void theWastageWarningIsShownAgainAfterTheActivityIsRecreated() {
        // The controller is kept so the activity can be recreated, as on a rotation, later in the
        // case.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        scan("7040001000015");
        // Wastage shows a warning dialog; after recreation the dialog must be found again by its
        // tag in the new fragment manager.
        cartButton(CartButtonViewBinder.WASTAGE).performClick();
        idle();

        activity = controller.recreate().get();
        idle();
        DialogFragment warning = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("GENERIC_WARNING_DIALOG");
        // Cancel on the rebuilt warning must dismiss it and leave the account unlocked.
        warning.getDialog().findViewById(R.id.button_cancel).performClick();
        idle();

        assertFalse(warning.isAdded());
        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    // ---------------------------------------------------------------- quick pay

    @Test
    public void withQuickPayTheSalePageIsTheQuickPayScreen() {
        // With QUICK_PAY set before start(), the quick pay fragment takes the sale page and the
        // quick-launch fragment is never added.
        DbAPI.Parameters.putBoolean("QUICK_PAY", true);
        start();

        assertTrue(activity.getQuickPayFragment().isVisible());
        assertFalse(activity.getQuickLaunchFragment().isAdded());
    }

    // ---------------------------------------------------------------- customer search

    @Test
    public void theCartTitleOpensTheCustomerSearchAndThePickedCustomerGoesOnTheOrder() throws InterruptedException {
        // A single active local customer is saved, so the offline search lists exactly one row.
        Customer customer = new Customer();
        customer.setId("501");
        customer.setFirstName("Kari");
        customer.setLastName("Kunde");
        customer.setActive(true);
        DbAPI.saveOrUpdate(customer);
        start();

        // Tapping the cart's title opens the customer search dialog.
        activity.getCartFragment().getView().findViewById(R.id.title).performClick();
        idle();
        CustomerSearchDialog search = activity.getCustomerSearchDialog();
        assertTrue(search.isAdded());
        ListView list = search.getDialog().findViewById(R.id.customer_list);
        // the offline search runs in the background
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        // Picking row 0 sets customer 501 on the current order and dismisses the dialog.
        list.performItemClick(null, 0, 0);
        idle();

        assertEquals("501", Cart.INSTANCE.getOrder().getCustomer().getId());
        assertFalse(search.isAdded());
    }

    @Test
    public void editInTheCustomerSearchOfAnEmptyCartOpensTheCustomerForm() {
        start();
        // the empty cart that a cancelled self-service sale leaves
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        activity.getCartFragment().getView().findViewById(R.id.title).performClick();
        idle();
        // Edit in the search dialog must still open the add-or-update customer form when there is
        // no order.
        activity.getCustomerSearchDialog().getDialog().findViewById(R.id.button_edit_customer).performClick();
        idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ADD_OR_UPDATE_CUSTOMER_DIALOG").isAdded());
    }

    // ---------------------------------------------------------------- shift start

    @Test
    public void withCashControlTheStartAsksForTheControlIdUntilOneIsSaved() {
        // With CASH_CONTROL on, start() shows the control id dialog; the extra idle lets the
        // posted dialog appear.
        DbAPI.Parameters.putBoolean("CASH_CONTROL", true);
        start();
        idle();
        CashControlInitDialog init = (CashControlInitDialog) activity.getSupportFragmentManager().findFragmentByTag("CashControlInitDialog");
        ((EditText) init.getDialog().findViewById(R.id.field_value)).setText("41");
        // Saving 41 stores it as CONTROL_ID and unlocks the account.
        init.getDialog().findViewById(R.id.button_save).performClick();
        idle();

        assertEquals("41", DbAPI.Parameters.getString("CONTROL_ID"));
        assertFalse(AccountManager.INSTANCE.isLocked());
        // A second start() finds CONTROL_ID set and so shows no dialog.
        start();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("CashControlInitDialog"));
    }

    // ---------------------------------------------------------------- Vipps and Swish

    @Test
    public void theVippsAndSwishDialogsOpenWithTheAmountLeftToPayAndCancelLeavesTheAccountUnlocked() {
        // The three payment types are set before start(); btnPaymentOption1 to 3 are the pay
        // page's buttons for them and open the invoice, Vipps and Swish dialogs in this case.
        DbAPI.Parameters.putString("PAYMENT_TYPES", "3,9,13");
        start();
        scan("7040001000015");
        activity.findViewById(R.id.button_page_next).performClick();
        idle();
        View pay = activity.getNumpadPayFragment().getView();

        // No digits are typed, so each dialog is opened for the whole balance, and its amount
        // field must read 35.
        pay.findViewById(R.id.btnPaymentOption2).performClick();
        pay.findViewById(R.id.buttonEnter).performClick();
        idle();
        AlertDialog vipps = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayVippsDialog")).getDialog();
        assertTrue(Decimal.make(((EditText) vipps.findViewById(R.id.vippsAmountText)).getText().toString()).isEqual(Decimal.make(35)));
        // The negative button cancels the dialog, and the account must not stay locked after it.
        vipps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(AccountManager.INSTANCE.isLocked());
        pay.findViewById(R.id.btnPaymentOption3).performClick();
        pay.findViewById(R.id.buttonEnter).performClick();
        idle();
        AlertDialog swish = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PaySwishDialog")).getDialog();
        assertTrue(Decimal.make(((EditText) swish.findViewById(R.id.swishAmountText)).getText().toString()).isEqual(Decimal.make(35)));
        swish.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(AccountManager.INSTANCE.isLocked());

        // a cancelled invoice leaves the account unlocked too
        pay.findViewById(R.id.btnPaymentOption1).performClick();
        pay.findViewById(R.id.buttonEnter).performClick();
        idle();
        // While the invoice dialog is open the account is locked; its cancel button must release
        // the lock.
        assertTrue(AccountManager.INSTANCE.isLocked());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PayInvoiceDialog")).getDialog().findViewById(R.id.button_cancel).performClick();
        idle();
        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    // ---------------------------------------------------------------- delivery

    @Test
    public void withNoShippingMethodsTheDeliveryButtonSaysSoAndTheOrderStays() {
        start();
        scan("7040001000015");
        Order order = Cart.INSTANCE.getOrder();

        // With no rows in SHIPPING_METHOD, the delivery button shows only a toast.
        cartButton(CartButtonViewBinder.DELIVERY_DATE).performClick();
        idle();

        assertEquals("No shipping methods defined", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("OrderDeliveryPickupDialog"));
        // The same order object stays in the cart and its stored copy has no delivery info.
        assertSame(order, Cart.INSTANCE.getOrder());
        assertNull(DbAPI.getOrder(order.getUuid()).getDeliveryInfo());
    }

    @Test
    public void theDeliveryDialogOutlivesARotationAndItsCancelStillClosesIt() {
        // One active shipping method row is written straight into SHIPPING_METHOD, so the delivery
        // button opens its dialog.
        ContentValues method = new ContentValues();
        method.put("ID", "POST");
        method.put("NAME", "Post");
        method.put("VAT", 25);
        method.put("ACTIVE", 1);
        ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("SHIPPING_METHOD", null, method);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        scan("7040001000015");
        cartButton(CartButtonViewBinder.DELIVERY_DATE).performClick();
        idle();

        // After recreation the dialog fragment is restored by tag, and its cancel lives on the
        // OrderDeliveryFragment child page.
        controller.recreate();
        activity = controller.get();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderDeliveryPickupDialog");
        for (Fragment page : dialog.getChildFragmentManager().getFragments()) {
            if (page instanceof OrderDeliveryFragment) {
                page.getView().findViewById(R.id.button_cancel).performClick();
            }
        }
        idle();

        // The cancel must remove the restored dialog from the new activity's fragment manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("OrderDeliveryPickupDialog"));
    }

    // ---------------------------------------------------------------- offline customer search

    @Test
    public void offlineTheTypedCustomerSearchLooksInTheLocalCustomers() throws InterruptedException {
        for (String name : new String[]{"Kari", "Ola"}) {
            Customer customer = new Customer();
            // Kari is stored as 501 and Ola as 502, both active, so the search must narrow the two
            // rows down to one.
            customer.setId(name.equals("Kari") ? "501" : "502");
            customer.setFirstName(name);
            customer.setLastName("Kunde");
            customer.setActive(true);
            DbAPI.saveOrUpdate(customer);
        }
        start();
        activity.getCartFragment().getView().findViewById(R.id.title).performClick();
        idle();
        CustomerSearchDialog search = activity.getCustomerSearchDialog();
        ListView list = search.getDialog().findViewById(R.id.customer_list);

        ((EditText) search.getDialog().findViewById(R.id.customer_search_text)).setText("ola");
        search.getDialog().findViewById(R.id.customer_search_button).performClick();
        // The loop waits for exactly one row, because the list may show both customers before the
        // typed search completes.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() != 1); i++) {
            Thread.sleep(20);
            idle();
        }
        list.performItemClick(null, 0, 0);
        idle();

        // Picking the one row puts customer 502 on the order.
        assertEquals("502", Cart.INSTANCE.getOrder().getCustomer().getId());
    }

    // ---------------------------------------------------------------- bundles

    @Test
    public void aBundleWhoseComponentsHaveNoCategoryListsThemWithoutHeaders() {
        // Product 4001 is made a bundle; its components are rows of PRODUCT_BUNDLE that point to
        // products 1001 and 2001, one of each.
        Product bundle = LicensedInstall.product("4001", "Menu", "7040004000012", 100);
        bundle.setType(Product.TYPE_BUNDLE);
        DbAPI.saveOrUpdate(bundle);
        for (String ref : new String[]{"1001", "2001"}) {
            ContentValues component = new ContentValues();
            component.put("PRODUCT_ID", "4001");
            component.put("REF_ID", ref);
            component.put("QTY", 1);
            ObsavikPOSApplication.getDbHelper().getWritableDatabase().insert("PRODUCT_BUNDLE", null, component);
        }
        start();
        scan("7040004000012");
        // Scanning a bundle opens its edit dialog; the row count is read before OK so it is the
        // list as shown.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderLineEditBundleDialog")).getDialog();
        int rows = ((ListView) dialog.findViewById(R.id.bundle_component_list)).getAdapter().getCount();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Two components and no category give two rows and no header rows.
        assertEquals(2, rows);
    }

    // ---------------------------------------------------------------- webshop status, campaign on adding

    @Test
    public void theWebshopStatusOpensTheWaitingOrders() {
        start();
        // A single waiting order is handed to the activity; that is enough to make the webshop
        // status view visible.
        OrderPointer order = new OrderPointer();
        order.id = 7;
        order.uuid = "W7";
        order.date = new Date();
        activity.setWebshopOrders(Collections.singletonList(order));
        idle();
        View status = activity.findViewById(R.id.webshop_status);
        assertEquals(View.VISIBLE, status.getVisibility());

        // Tapping the status opens the dialog whose list has one row per waiting order.
        status.performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WebshopOrdersDialog");
        assertEquals(1, ((ListView) dialog.getDialog().findViewById(R.id.order_list)).getAdapter().getCount());
    }

    @Test
    public void aCampaignOfTheAddedProductAppliesToItsLine() {
        start();
        // A 3-for-2 campaign with zero percent and zero amount, set on product 2001 at 25 before
        // adding.
        Discount threeForTwo = new Discount();
        threeForTwo.setId(1);
        threeForTwo.setContext(DiscountContext.X_FOR_Y);
        threeForTwo.setSource(DiscountSource.DISCOUNT);
        threeForTwo.setXQuantity(3);
        threeForTwo.setYQuantity(2);
        threeForTwo.setPercent(Decimal.ZERO);
        threeForTwo.setAmount(Decimal.ZERO);
        Product bun = DbAPI.getProduct("2001");
        bun.setDiscount(threeForTwo);

        activity.getCartFragment().addProduct(bun, false);
        // Seven buns form two groups of three, each paying for two, plus one at full price: 5 × 25
        // = 125.
        activity.setCurrentLineQuantity(Decimal.make(7));
        assertTrue(Cart.INSTANCE.getOrder().getAmount(false).isEqual(Decimal.make(125)));
    }

    // ---------------------------------------------------------------- cart keyboard, sale pages and overpay

    @Test
    public void theKeyboardDiscountGoesOnTheSelectedLineOnly() {
        start();
        scan("7040001000015");
        scan("7040002000014");

        View keyboard = activity.getCartFragment().getView().findViewById(R.id.cartFooter);
        // Typing 1, 0 and then discount on the cart's keyboard applies a discount to the selected
        // line.
        for (int key : new int[]{R.id.num_btn_1, R.id.num_btn_0, R.id.num_btn_discount}) {
            // the keys take one click per turn of the main looper
            keyboard.findViewById(key).performClick();
            idle();
        }

        Order order = Cart.INSTANCE.getOrder();
        assertNull(order.getLines().get(0).getDiscount());
        assertTrue(order.getAmount().isEqual(Decimal.make(57.5)));
    }

    @Test
    public void aDeletedLineIsJournaledAtThePlaceItHad() throws InterruptedException {
        start();
        scan("7040001000015");
        scan("7040002000014");

        // Delete line removes the selected line, which is the second one scanned.
        activity.getCartFragment().getView().findViewById(R.id.num_btn_delete_line).performClick();
        idle();

        List<PosEventDTO> deleted = new ArrayList<>();
        // addAll returns true once any LINE_DELETED event is among the unsent events, which ends
        // the wait; the journaling may finish off the main looper.
        waitUntil(() -> deleted.addAll(EventAPI.getUnsentEvents().stream()
                .filter(e -> e.getEvent().getAction() == PosEventAction.LINE_DELETED).collect(Collectors.toList())));
        // The journaled line keeps idx 2, the place the second line had in the order.
        assertEquals(Integer.valueOf(2), deleted.get(0).getLine().getIdx());
    }

    @Test
    public void aPriceTypedOnTheEditNumpadReachesTheOrderTotal() {
        start();
        scan("7040001000015");
        scan("7040002000014");

        activity.findViewById(R.id.button_view_edit).performClick();
        idle();
        View edit = activity.getNumpadEditFragment().getView();
        // Typing 30.5 on the edit numpad after the mode button replaces 2001's 25 on the selected
        // line: 35 + 30.5 = 65.5.
        edit.findViewById(R.id.buttonQtyMode).performClick();
        ((EditText) edit.findViewById(R.id.numpad_edit_text)).setText("30.5");
        edit.findViewById(R.id.buttonEnter).performClick();
        idle();

        Order order = Cart.INSTANCE.getOrder();
        assertTrue(order.getAmount().isEqual(Decimal.make(65.5)));
        // The stored order must carry the same total, so the edit is saved and not only shown.
        assertTrue(DbAPI.getOrder(order.getUuid()).getAmount().isEqual(Decimal.make(65.5)));
    }

    @Test
    public void aMiscellaneousProductTakesTheTextAndPriceTyped() {
        // A miscellaneous product at price 0 asks for text and price when it is scanned.
        Product misc = LicensedInstall.product("9001", "Misc", "7040009000011", 0);
        misc.setMiscellaneous(true);
        DbAPI.saveOrUpdate(misc);
        start();
        scan("7040009000011");

        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("misc")).getDialog();
        // The custom view's first child holds the form: child 0 is the text field, child 1 the
        // price field.
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Repair");
        ((EditText) form.getChildAt(1)).setText("12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Order order = Cart.INSTANCE.getOrder();
        assertEquals("Repair", order.getLines().get(0).getText());
        // The line takes the typed text, and the typed 12 becomes the whole order total.
        assertTrue(order.getAmount().isEqual(Decimal.make(12)));
    }

    @Test
    public void theTopBarButtonsShowTheirSalePages() {
        start();

        // Each top bar button must show its page in the page container: search shows the explorer
        // tree, browse shows the explorer, and scan shows the quick-launch page again.
        activity.findViewById(R.id.button_view_search).performClick();
        idle();
        assertTrue(salePage() instanceof QuickLaunchExplorerTreeFragment);
        activity.findViewById(R.id.button_view_browse).performClick();
        idle();
        assertTrue(salePage() instanceof QuickLaunchExplorerFragment);
        activity.findViewById(R.id.button_view_scan).performClick();
        idle();
        assertSame(activity.getQuickLaunchFragment(), salePage());
    }

    @Test
    public void anAcceptedOverpayCompletesTheOrderAndLeavesThePayPage() {
        // PAYMENT_TYPES is set before tender50ForProduct1001 calls start().
        DbAPI.Parameters.putString("PAYMENT_TYPES", "4");
        Order order = tender50ForProduct1001();

        // 50 tendered against 35 opens the overpay warning; OK completes the order with 50 − 35 =
        // 15 in change and leaves the pay page.
        warningButton(R.id.button_ok).performClick();
        idle();

        assertEquals(Order.STATE_COMPLETED, order.getState());
        assertTrue(order.getChange().isEqual(Decimal.make(15)));
        assertFalse(activity.isPayPageShown());
    }

    @Test
    public void aCardOverpayTakenAsCashbackPaysTheRestOutInCash() {
        DbAPI.Parameters.putString("PAYMENT_TYPES", "12");
        Order order = tender50ForProduct1001();

        // Cashback on 50 against 35 records the 50 payment together with a CASHBACK payment of
        // −15, with the cashback first in the list.
        warningButton(R.id.button_cashback).performClick();
        idle();

        assertEquals(Order.STATE_COMPLETED, order.getState());
        assertEquals(Payment.PaymentType.CASHBACK, order.getPayments().get(0).getType());
        assertTrue(order.getPayments().get(0).getAmount().isEqual(Decimal.make(-15)));
        assertTrue(order.getPayments().get(1).getAmount().isEqual(Decimal.make(50)));
    }

    @Test
    public void aCardOverpayTakenAsTipsAddsTheTipChosen() {
        // TIPS must exist as a product, because the chosen tip is added as a line of that product.
        LicensedInstall.product("TIPS", "Tips", "7040019000010", 0);
        LicensedInstall.product("3001", "Product 3001", "7040003000013", 50.5);
        DbAPI.Parameters.putString("PAYMENT_TYPES", "12");
        Order order = tender("7040003000013", R.id.button100, R.id.button0);

        warningButton(R.id.button_tips).performClick();
        idle();
        Dialog tips = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AddTipsDialog")).getDialog();
        // Option 2 offers 5.05 on the 50.50 owed, and picking it makes the total 50.50 + 5.05 =
        // 55.55.
        assertEquals("5.05 NOK", ((TextView) tips.findViewById(R.id.tv_option2_price)).getText().toString());
        tips.findViewById(R.id.ll_option2).performClick();
        assertEquals("55.55", ((TextView) tips.findViewById(R.id.total_amount)).getText().toString());
        tips.findViewById(R.id.confirm).performClick();
        idle();

        assertEquals(Order.STATE_COMPLETED, order.getState());
        assertEquals("TIPS", order.getLines().get(1).getProduct().getId());
        assertEquals("5.05", order.getLines().get(1).getProduct().getPrice().toString());
        assertEquals("55.55", order.getPayments().get(0).getAmount().toString());
    }

    // the Nets stand-in approves up to 60.00; the order owes 50.50
    @Test
    public void aDeclinedTerminalCardWithCashbackPaysNothingOut() throws Exception {
        // The limit is in hundredths, so 6000 is 60.00.
        try (Closeable terminal = netsTerminalApprovingUpTo(6000)) {
            // The 200 and 0 buttons tender an amount the terminal declines; the toast confirms the
            // failure.
            Order order = tender("7040003000013", R.id.button200, R.id.button0);
            warningButton(R.id.button_cashback).performClick();
            waitUntil(() -> activity.getString(R.string.terminal_payment_failed).equals(ShadowToast.getTextOfLatestToast()));

            // A decline must record no payment, neither the card amount nor cashback, so the whole
            // 50.50 stays owed.
            assertTrue(order.getPayments().isEmpty());
            assertEquals("50.50", order.getBalance().setScale(2).toString());
        }
    }

    @Test
    public void anApprovedTerminalCardWithCashbackAsksForAPurchaseWithCashback() throws Exception {
        try (Closeable terminal = netsTerminalApprovingUpTo(6000)) {
            Order order = tender("7040003000013", R.id.button100, R.id.button0);
            warningButton(R.id.button_cashback).performClick();
            // The approved purchase completes the order off the main looper, so the case waits on
            // the order's state.
            waitUntil(() -> Order.STATE_COMPLETED == order.getState());

            try (Cursor request = ObsavikPOSApplication.getDbHelper().getReadableDatabase().rawQuery(
                    "SELECT TRANSFER_TYPE, TOTAL_PURCHASE_AMOUNT, TOTAL_AMOUNT FROM TERMINAL_REQUEST", null)) {
                assertTrue(request.moveToLast());
                assertEquals(51, request.getInt(0));
                assertEquals(5050, request.getInt(1));
                assertEquals(6000, request.getInt(2));
            }
            assertEquals(Payment.PaymentType.CASHBACK, order.getPayments().get(0).getType());
            // The cashback is the purchase minus the card total, 50.50 − 60.00 = −9.50, recorded
            // before the 60 card payment.
            assertTrue(order.getPayments().get(0).getAmount().isEqual(Decimal.make(-9.5)));
            assertTrue(order.getPayments().get(1).getAmount().isEqual(Decimal.make(60)));
        }
    }

    /** A Nets terminal on the loopback stand-in, ready for transactions; closing it closes both. */
    private Closeable netsTerminalApprovingUpTo(int limit) throws Exception {
        // Product 3001 at 50.5 and payment type 1 are set up here, before tender() calls start().
        LicensedInstall.product("3001", "Product 3001", "7040003000013", 50.5);
        DbAPI.Parameters.putString("PAYMENT_TYPES", "1");
        // Binding port 0 gets a free local port; the socket is closed at once so the port is free
        // for the terminal and its peer.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Counter");
        config.setType("NETWORK");
        config.setProvider("NETS");
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.IP, "127.0.0.1:" + port));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // The factory builds the terminal from the saved config's uuid, so the config must be
        // saved first.
        CardTerminal terminal = CardTerminalFactory.getInstance().getCardTerminal(config.getUuid());
        NetsTerminalPeer peer = new NetsTerminalPeer("12345678", limit);
        peer.connect(port, 10000);
        // The private baxi field is read by reflection so the case can wait until the terminal
        // reports the peer's terminal id, which means the link is up.
        Field field = NetsTerminal.class.getDeclaredField("baxi");
        field.setAccessible(true);
        BaxiCtrl baxi = (BaxiCtrl) field.get(terminal);
        waitUntil(() -> "12345678".equals(baxi.getTerminalID()));
        // Closing the returned handle closes the peer before the terminal; any exception is
        // wrapped as an IOException to fit Closeable.close.
        return () -> {
            try {
                peer.close();
                terminal.close();
            } catch (Exception e) {
                throw new IOException(e);
            }
        };
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The looper is run before each sleep, so posted work and background results both get a
        // turn; 500 rounds of 20 ms give the ten seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // A last check after the loop fails the case with "timed out" if the condition never held.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Fragment salePage() {
        // Only one fragment in the page container is visible at a time; null means none is shown.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.page_container && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private Order tender50ForProduct1001() {
        // Product 1001 owes 35, so 50 tendered is an overpay of 15.
        return tender("7040001000015", R.id.button50, R.id.button0);
    }

    /** Sells the scanned product and tenders the digits' buttons on the pay page. */
    private Order tender(String barcode, int... digits) {
        // Calls start() itself, so callers must set parameters before calling it, and the order it
        // returns is the cart's order after tendering.
        start();
        scan(barcode);
        activity.findViewById(R.id.button_page_next).performClick();
        idle();
        View pay = activity.getNumpadPayFragment().getView();
        // The digit buttons are clicked with no idle between them, then enter, then one idle.
        for (int digit : digits) {
            pay.findViewById(digit).performClick();
        }
        pay.findViewById(R.id.buttonEnter).performClick();
        idle();
        return Cart.INSTANCE.getOrder();
    }

    private View warningButton(int id) {
        // The overpay warning is found by its tag; callers pick its OK, cashback or tips button by
        // id.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PAYMENT_WARNING_DIALOG")).getDialog().findViewById(id);
    }

    @Test
    public void takeawayOnAndOffGivesAMiscellaneousLineBackItsOwnVat() {
        // A miscellaneous product that may use an alternative VAT of 15.
        Product misc = LicensedInstall.product("9002", "Misc", "7040009000028", 0);
        misc.setMiscellaneous(true);
        misc.setUseAlternative(true);
        misc.setAlternativeVat(15.0);
        DbAPI.saveOrUpdate(misc);
        start();
        scan("7040009000028");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("misc")).getDialog();
        ViewGroup form = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("125");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Takeaway is toggled on and off; the line must then be back on its own VAT of 25 percent,
        // not 15: 125 = 100 net + 25 VAT.
        cartButton(CartButtonViewBinder.TAKEAWAY).performClick();
        cartButton(CartButtonViewBinder.TAKEAWAY).performClick();
        idle();

        OrderLine line = Cart.INSTANCE.getOrder().getLines().get(0);
        assertTrue(line.getVatPercent().isEqual(Decimal.make(25)));
        assertTrue(line.getVatAmount().isEqual(Decimal.make(25)));
        assertTrue(line.getNetPrice().isEqual(Decimal.make(100)));
    }

    // ---------------------------------------------------------------- self-service quick quantity

    @Test
    public void theSelfServiceQuickQuantityBarHidesAgainAfterItIsShown() {
        start();
        // Switches the activity to self-service mode; the idle lets the scan page appear.
        activity.showSelfServiceMode();
        idle();
        SelfServiceScanFragment page = activity.getSelfServiceScanFragment();

        page.showQuickQuantityBar();
        // Advancing the looper clock by ten seconds runs the delayed hide, so the bar ends up
        // invisible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.self_service_quick_quantity_bar).getVisibility());
    }

    // ---------------------------------------------------------------- line dialogs and the zero-quantity warning

    /** Opens the serial dialog on a line of product 1001 that has these serials, one row each. */
    private View serialDialog(String... serials) {
        // a case before may have left its dialog open
        OrderLineEditSerialDialog.isRunning = false;
        // Starts the activity, adds one line of 1001, and gives the selected line the serials with
        // a quantity equal to their count.
        start();
        scan("7040001000015");
        Cart.selectedLine.setSerialNumbers(new LinkedHashSet<>(Arrays.asList(serials)));
        Cart.selectedLine.setQuantity(Decimal.make(serials.length));
        activity.getCartFragment().showSerialDialog(Cart.selectedLine);
        idle();
        // Returns the dialog fragment's view, from which the quantity field, buttons and rows are
        // found.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderLineEditSerialDialog")).getView();
    }

    private static RecyclerView serialRows(View dialog) {
        // Each call measures and lays out the list, so rows built since the last call have view
        // holders.
        RecyclerView rows = dialog.findViewById(R.id.serial_component_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 800, 800);
        return rows;
    }

    private static EditText serialRow(View dialog, int position) {
        // Throws if the position has no bound row, for example after the quantity has emptied the
        // list.
        return serialRows(dialog).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.serial_text);
    }

    @Test
    public void aZeroQuantityInTheSerialDialogEmptiesItsRowsAndPlusAddsOneAgain() {
        View dialog = serialDialog("S1", "S2");
        EditText quantity = dialog.findViewById(R.id.serial_line_qty);
        // Focus moves from the quantity field to a row, and this move commits the typed 0, which
        // empties the rows.
        quantity.requestFocus();
        quantity.setText("0");
        serialRow(dialog, 0).requestFocus();
        assertEquals(0, serialRows(dialog).getChildCount());

        // The plus button then adds one row again.
        dialog.findViewById(R.id.serial_line_increment).performClick();
        assertEquals(1, serialRows(dialog).getChildCount());
    }

    @Test
    public void aQuantityTypedInTheSerialDialogCountsWhenOkIsTappedStraightAway() {
        View dialog = serialDialog("S1", "S2", "S3");
        EditText quantity = dialog.findViewById(R.id.serial_line_qty);
        quantity.requestFocus();
        // 1 is typed and OK is pressed while the field still has focus; the line must get quantity
        // 1 and keep only the first serial, S1.
        quantity.setText("1");
        dialog.findViewById(R.id.button_ok).performClick();
        idle();

        assertTrue(Cart.selectedLine.getQuantity().isEqual(Decimal.make(1)));
        assertEquals(Collections.singleton("S1"), Cart.selectedLine.getSerialNumbers());
    }

    @Test
    public void aSerialCheckedWhileAnEarlierRowIsDeletedMarksItsOwnRow() throws Exception {
        // A local MockWebServer answers the one serial check with false and is set as BASE_URL
        // before the dialog opens.
        MockWebServer backOffice = new MockWebServer();
        backOffice.enqueue(new MockResponse().setBody("false"));
        backOffice.start();
        DbAPI.Parameters.putString("BASE_URL", backOffice.url("/").toString());
        // The dialog opens with a filled first row and an empty second row.
        View dialog = serialDialog("S1", "");
        EditText second = serialRow(dialog, 1);
        second.requestFocus();
        second.setText("S2");
        // Moving focus off the second row sends its check for S2.
        dialog.findViewById(R.id.serial_line_qty).requestFocus();
        // the check of the second row is still on its way when the first row is deleted
        serialRows(dialog).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.serial_generate_button).performClick();

        // Once the first row is gone, S2 is at position 0, and the not-found error must land on
        // that row, not on the position it had before.
        waitUntil(() -> "Serial was not found".equals(String.valueOf(serialRow(dialog, 0).getError())));
        assertEquals("S2", serialRow(dialog, 0).getText().toString());
        backOffice.shutdown();
    }

    @Test
    public void aLoneDecimalPointAsTheBundleQuantityIsReadAsOne() {
        // A bundle with no component rows, so its list cannot take focus.
        Product bundle = LicensedInstall.product("4001", "Menu", "7040004000012", 100);
        bundle.setType(Product.TYPE_BUNDLE);
        DbAPI.saveOrUpdate(bundle);
        start();
        scan("7040004000012");
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderLineEditBundleDialog")).getDialog();
        EditText quantity = dialog.findViewById(R.id.bundle_line_qty);
        quantity.requestFocus();
        quantity.setText(".");
        quantity.clearFocus();
        // Losing focus with only "." typed puts 1 in the field.
        assertEquals("1", quantity.getText().toString());
        // with no components the list cannot take the focus, so OK reads the field as it is typed
        quantity.requestFocus();
        quantity.setText(".");
        // OK while "." is still typed must also count as quantity 1, and the account must be
        // unlocked afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(Cart.INSTANCE.getOrder().getLines().get(0).getQuantity().isEqual(Decimal.make(1)));
        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    @Test
    public void cancelOnTheZeroQuantityWarningOffThePayPageUnlocksTheAccount() {
        start();
        // The warning is shown from the cart with an empty callback, off the pay page.
        PaymentZeroQuantityWarningDialog.show(activity.getCartFragment(), () -> { });
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PAYMENT_QTY_WARNING_DIALOG")).getDialog().findViewById(R.id.button_cancel).performClick();
        idle();

        assertFalse(AccountManager.INSTANCE.isLocked());
    }

    @Test
    public void confirmOnAZeroQuantityWarningRebuiltByARotationUnlocksTheAccount() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The warning is shown on the first activity and rebuilt by recreate; confirm is then
        // pressed on the rebuilt dialog.
        PaymentZeroQuantityWarningDialog.show(controller.get().getCartFragment(), () -> { });
        idle();
        activity = controller.recreate().get();
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PAYMENT_QTY_WARNING_DIALOG")).getDialog().findViewById(R.id.button_confirm).performClick();
        idle();

        assertFalse(AccountManager.INSTANCE.isLocked());
    }
}
