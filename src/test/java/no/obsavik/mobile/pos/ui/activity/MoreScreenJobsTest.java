/*
 * Drives the main POS activity under Robolectric the way a user would: it scans barcodes into the
 * quick-launch field, taps cart-panel and dialog buttons, and then checks the cart, the database,
 * toasts and a registered printer app. Each test starts from licensedInstall, which stores two
 * products and the cart menu before building the activity. The cartButton helper also reads MENU
 * to find panel buttons, so the stored menu and the constant must match. Dialogs are found by
 * fragment tag, and idle flushes main-looper work after each tap. Background results are awaited
 * by loops that sleep and idle, and MockWebServer behind BASE_URL controls when or whether a
 * network reply arrives.
 */
package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.ruter.RuterCardContent;
import no.obsavik.mobile.pos.data.ruter.RuterOrder;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.util.MainTopBarMenu;
import no.obsavik.mobile.pos.ui.dialog.PayHotelDialog;
import no.obsavik.mobile.pos.ui.dialog.ProductEditDialog;
import no.obsavik.mobile.pos.ui.dialog.RuterCardWriteDialog;
import no.obsavik.mobile.pos.ui.dialog.RuterStepperDialog;
import no.obsavik.mobile.pos.ui.fragment.RuterTypeFragment;
import no.obsavik.mobile.pos.ui.fragment.RuterZonesFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.mobile.pos.ui.fragment.utils.CartButtonViewBinder;
import no.obsavik.mobile.pos.ui.widget.SlidingButtonsPanel;
import no.obsavik.printer.PrintersApp;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * More main-screen jobs used the way a user uses them: the line-edit numpad, splitting an order
 * kitchen messages and preliminary receipts, on a licensed install without a back office.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreScreenJobsTest {

    /**
     * Cart action ids in panel order. cartButton maps an action id to the button at the same
     * position, so this string and the stored CART_MENU parameter must stay identical. For
     * example, action 6 is the fifth entry, so it maps to button index 4.
     */
    private static final String MENU = "1,2,3,4,6,9,10,11,7,5,8,24";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void licensedInstall() {
        LicensedInstall.offline();
        // Stored before buildActivity so that the setup which follows sees this menu.
        DbAPI.Parameters.putString("CART_MENU", MENU);
        // scan() later enters these barcodes. The edit test expects two units of 1001 to total 70,
        // which is 2 × 35, so the last argument behaves as the unit price.
        LicensedInstall.product("1001", "Product 1001", "7040001000015", 35);
        LicensedInstall.product("2001", "Product 2001", "7040002000014", 25);
        // setup() takes the activity through create, start and resume to visible, so the fragment
        // views the helpers search already exist.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs the tasks due on the main looper. Clicks that post work only take effect after this
        // call, so every interaction in these tests is followed by it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Enters a code and presses enter as a scanner would. The idle() at the end lets the added
     * line reach Cart.INSTANCE before the caller reads it.
     */
    private void scan(String code) {
        View page = activity.getQuickLaunchFragment().getView();
        ((EditText) page.findViewById(R.id.input_field)).setText(code);
        page.findViewById(R.id.button_enter).performClick();
        idle();
    }

    private View cartButton(int action) {
        SlidingButtonsPanel panel = activity.getCartFragment().getView().findViewById(R.id.slide_panel);
        List<Integer> actions = new ArrayList<>();
        for (String id : MENU.split(",")) {
            actions.add(Integer.parseInt(id));
        }
        // indexOf gives -1 for an action not in MENU, and get(-1) then throws. A test therefore
        // fails outright instead of clicking the wrong button.
        return panel.getButtons().get(actions.indexOf(action));
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment carries that tag. If the tagged fragment is not a
        // DialogFragment, the cast throws ClassCastException.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Depth-first pre-order search that returns the first EditText in the tree, or null if there
     * is none. The note dialog's input is found this way rather than by id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- order-line editing

    @Test
    public void theEditNumpadRaisesTheQuantityAndNotesTheSelectedLine() {
        // One unit of 1001 at 35 goes into the cart. The edit numpad then acts on that line.
        scan("7040001000015");
        MainTopBarMenu.getInstance().toggleEditView();
        idle();
        View numpad = activity.getNumpadEditFragment().getView();

        // Plus raises the quantity from 1 to 2, so the order amount becomes 2 × 35 = 70.
        numpad.findViewById(R.id.buttonPlus).performClick();
        idle();
        numpad.findViewById(R.id.btnNote).performClick();
        idle();
        AlertDialog note = (AlertDialog) dialog("addordernote").getDialog();
        // The padding spaces check that the saved note is trimmed to "no onions".
        editText(note.getWindow().getDecorView()).setText("  no onions ");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Order order = Cart.INSTANCE.getOrder();
        assertTrue(order.getLines().get(0).getQuantity().isEqual(Decimal.make(2)));
        assertTrue(order.getAmount().isEqual(Decimal.make(70)));
        assertEquals("no onions", order.getLines().get(0).getNote());
        // Reading the order back through DbAPI shows that the note was persisted, not only set on
        // the in-memory line.
        assertEquals("no onions", DbAPI.getOrder(order.getUuid()).getLines().get(0).getNote());
    }

    // ---------------------------------------------------------------- split order

    @Test
    public void aLineTappedOverInTheSplitBecomesASecondOrder() {
        scan("7040001000015");
        scan("7040002000014");
        String original = Cart.INSTANCE.getOrder().getUuid();

        cartButton(CartButtonViewBinder.SPLIT).performClick();
        idle();
        DialogFragment split = dialog("SplitOrderNewDialog");
        ListView left = split.getDialog().findViewById(R.id.current_order_list);
        // Tapping position 0 moves the first scanned line (1001) across. After confirm, the
        // original uuid keeps only 2001 and a new second order holds 1001.
        left.performItemClick(null, 0, 0);
        split.getDialog().findViewById(R.id.button_confirm).performClick();
        idle();

        List<Order> orders = Cart.INSTANCE.getOrders();
        assertEquals(2, orders.size());
        assertEquals(original, orders.get(0).getUuid());
        assertEquals(1, orders.get(0).getLines().size());
        assertEquals("2001", orders.get(0).getLines().get(0).getProduct().getId());
        assertEquals(1, orders.get(1).getLines().size());
        assertEquals("1001", orders.get(1).getLines().get(0).getProduct().getId());
    }

    @Test
    public void aLineMovedInTheSplitIsNotDuplicatedWhenTheScreenComesBack() {
        scan("7040001000015");
        scan("7040002000014");

        cartButton(CartButtonViewBinder.SPLIT).performClick();
        idle();
        DialogFragment split = dialog("SplitOrderNewDialog");
        ((ListView) split.getDialog().findViewById(R.id.current_order_list)).performItemClick(null, 0, 0);
        // Stopping and resuming between the move and the confirm checks that the dialog's state is
        // not applied twice. Each order must still end with one line, rather than the moved line
        // appearing in both.
        controller.pause().stop();
        controller.start().resume();
        idle();
        split.getDialog().findViewById(R.id.button_confirm).performClick();
        idle();

        List<Order> orders = Cart.INSTANCE.getOrders();
        assertEquals(2, orders.size());
        assertEquals(1, orders.get(0).getLines().size());
        assertEquals("2001", orders.get(0).getLines().get(0).getProduct().getId());
        assertEquals(1, orders.get(1).getLines().size());
    }

    // ---------------------------------------------------------------- kitchen messages

    @Test
    public void aKitchenMessageIsRecordedForTheOrder() throws InterruptedException {
        scan("7040001000015");
        String uuid = Cart.INSTANCE.getOrder().getUuid();

        cartButton(CartButtonViewBinder.KITCHEN_MESSAGE).performClick();
        idle();
        DialogFragment message = dialog("kitchenmessagenote");
        ((EditText) message.getDialog().findViewById(R.id.noteText)).setText("Table 4 waits");
        message.getDialog().findViewById(R.id.button_line_note_ok).performClick();
        idle();

        // the event is written in the background
        String note = null;
        // Polls EVENT_MESSAGE by order uuid up to 500 times with 20 ms sleeps, about 10 s at most.
        // idle() in each round lets posted callbacks run. If nothing is written, note stays null
        // and the assertion below fails.
        for (int i = 0; i < 500 && note == null; i++) {
            try (Cursor c = ObsavikPOSApplication.getEventHelper().getReadableDatabase()
                    .rawQuery("SELECT EM_NOTE FROM EVENT_MESSAGE WHERE EM_ORDER_UUID = ?", new String[]{uuid})) {
                if (c.moveToFirst()) {
                    note = c.getString(0);
                }
            }
            if (note == null) {
                Thread.sleep(20);
                idle();
            }
        }
        assertEquals("Table 4 waits", note);
        // The message dialog must also have removed itself after OK.
        assertTrue(!message.isAdded());
    }

    @Test
    public void aPreliminaryReceiptGoesToThePrinterAndTheOrderStaysInTheCart() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "no.obsavik.printer";
        info.versionName = "1.0";
        // Adding a package with this name to the shadow package manager makes it appear installed.
        // The PrintersApp registered next then reports each job it receives through printed() as
        // JSON.
        shadowOf(app.getPackageManager()).installPackage(info);
        PrintersApp printersApp = new PrintersApp("Counter printer");
        printersApp.register(app);
        scan("7040001000015");
        Order order = Cart.INSTANCE.getOrder();

        cartButton(CartButtonViewBinder.PRELIM).performClick();
        idle();

        List<JsonObject> printed = printersApp.printed();
        assertEquals(1, printed.size());
        assertEquals(order.getUuid(), printed.get(0).getAsJsonObject("order").get("uuid").getAsString());
        // assertSame shows the cart still holds the same Order object, and its state stays 0 after
        // printing.
        assertSame(order, Cart.INSTANCE.getOrder());
        assertEquals(0, order.getState());
    }

    // ---------------------------------------------------------------- Ruter ticket sale

    private Fragment ruterStep() {
        // Reads whichever fragment currently fills the stepper's step_fragment container, through
        // the dialog's child fragment manager. If the stepper is not shown, dialog() returns null
        // and this throws NullPointerException.
        return dialog("RuterStepperDialog").getChildFragmentManager().findFragmentById(R.id.step_fragment);
    }

    @Test
    public void theRuterStepsStartOverWithTheTypeWhenTheScreenIsRecreated() throws Exception {
        MockWebServer ruter = new MockWebServer();
        // the zones are still loading when the screen is re-created
        ruter.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        ruter.start();
        DbAPI.Parameters.putString("BASE_URL", ruter.url("/").toString());
        scan("7040001000015");
        RuterStepperDialog.show(activity.getSupportFragmentManager(), Cart.selectedLine);
        idle();
        // recreate() destroys and rebuilds the activity. The field is reassigned because the
        // helpers read it, and the stepper is then looked up again by tag in the new fragment
        // manager.
        activity = controller.recreate().get();
        idle();

        Dialog steps = dialog("RuterStepperDialog").getDialog();
        // Choosing paper and Next opens the zones step. The second recreate below must then bring
        // the stepper back to the type step instead of restoring zones.
        steps.findViewById(R.id.btn_ticket_paper).performClick();
        steps.findViewById(R.id.button_next).performClick();
        idle();
        assertTrue(ruterStep() instanceof RuterZonesFragment);
        activity = controller.recreate().get();
        idle();

        assertTrue(ruterStep() instanceof RuterTypeFragment);
        // Cancel closes the stepper and shutdown frees the server port. Neither step runs if an
        // assertion above fails.
        dialog("RuterStepperDialog").getDialog().findViewById(R.id.button_cancel).performClick();
        ruter.shutdown();
    }

    @Test
    public void aRuterLineWhoseCardWriteFailsStaysToBeWritten() throws InterruptedException {
        RuterOrder order = new RuterOrder();
        order.setOrderId("R-1");
        order.setNodOrderGroupId("G-1");
        OrderLine line = new OrderLine();
        line.setRuterOrder(order);
        List<OrderLine> lines = new ArrayList<>();
        lines.add(line);
        // The write dialog is shown for a single line whose Ruter order has its ids set directly,
        // with no back-office call.
        RuterCardWriteDialog write = RuterCardWriteDialog.show(activity.getSupportFragmentManager(), lines);
        idle();

        // the back office finds the card empty, and the card is taken off before it is written
        write.showContent(new RuterCardContent());
        // Waits up to 500 rounds of 10 ms for the write-failure toast. The assertion after the
        // loop fails if it never appeared.
        for (int i = 0; i < 500 && !"Coudnt write to card".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }

        assertEquals("Coudnt write to card", ShadowToast.getTextOfLatestToast());
        // The list handed to the dialog still holds its line, so the failed line was not taken
        // off.
        assertEquals(1, lines.size());
        write.getDialog().findViewById(R.id.button_close).performClick();
    }

    // ---------------------------------------------------------------- product edit

    @Test
    public void aProductEditTypedBeforeLeavingTheAppStaysWhenItComesBack() {
        ProductEditDialog.show(activity.getSupportFragmentManager(), DbAPI.getProduct("1001"));
        idle();
        EditText name = dialog("ProductEditDialog").getDialog().findViewById(R.id.et_name);
        name.setText("Product 1001 large");

        // Pausing and resuming without recreate keeps the same dialog views, which lets the same
        // EditText reference be checked after the app comes back.
        controller.pause().stop();
        controller.start().resume();
        idle();

        assertEquals("Product 1001 large", name.getText().toString());
        dialog("ProductEditDialog").dismiss();
    }

    // ---------------------------------------------------------------- hotel payment

    @Test
    public void aRoomLookupPendingWhenTheHotelPaymentIsCancelledShowsNothingLater() throws Exception {
        MockWebServer backOffice = new MockWebServer();
        // the room lookup answers after the payment is cancelled
        backOffice.enqueue(new MockResponse().setResponseCode(404).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        backOffice.start();
        DbAPI.Parameters.putString("BASE_URL", backOffice.url("/").toString());
        new PayHotelDialog().show(activity.getSupportFragmentManager(), "PayHotelDialog");
        idle();
        AlertDialog hotel = (AlertDialog) dialog("PayHotelDialog").getDialog();
        ((EditText) hotel.findViewById(R.id.roomText)).setText("101");
        // Clears earlier toasts, so a null latest toast at the end means none was shown after this
        // point.
        ShadowToast.reset();

        hotel.findViewById(R.id.room_ok_button).performClick();
        hotel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // takeRequest waits up to 1 s for the lookup to reach the server. The 50 rounds of 20 ms
        // that follow give the delayed 404 and any callback about 1 s to surface a toast before
        // the check.
        backOffice.takeRequest(1, TimeUnit.SECONDS);
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }

        assertEquals(null, ShadowToast.getTextOfLatestToast());
        backOffice.shutdown();
    }
}
