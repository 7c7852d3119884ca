package no.obsavik.mobile.pos.hardware.cashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.SafepayCashboxDialog;
import no.obsavik.safepay.SafepayCashBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Safepay cash box: the cashbox dialog sends the cart order's amount to the box at
 * CASHBOX_IP (the stand-in in stubs/no/obsavik/safepay on 127.0.0.1) and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class SafepayCashboxTest {

    private SafepayCashBox cashBox;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void licensedInstallWithACashBox() throws Exception {
        LicensedInstall.offline();
        LicensedInstall.product("1001", "Kaffe", "7040001000015", 35);

        cashBox = new SafepayCashBox(0);
        cashBox.start();
        DbAPI.Parameters.putString("CASHBOX_IP", cashBox.address());

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
        sale.findViewById(R.id.button_enter).performClick();
        idle();
    }

    @After
    public void stopCashBox() {
        cashBox.stop();
    }

    @Test
    public void theCashBoxTakesTheOrderAmountAndTheDialogCloses() {
        final AtomicInteger completed = new AtomicInteger();
        final SafepayCashboxDialog dialog = new SafepayCashboxDialog(Decimal.make(35), completed::incrementAndGet);
        dialog.show(activity.getSupportFragmentManager(), "cashbox");

        waitFor(() -> completed.get() == 1);
        idle();

        assertEquals(3500, cashBox.getContent());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aRefusedPaymentKeepsTheDialogOpenIsNotSentAgainAndCancelGivesThePaymentBack() {
        final AtomicInteger completed = new AtomicInteger();
        new SafepayCashboxDialog(Decimal.make(35), completed::incrementAndGet).show(activity.getSupportFragmentManager(), "first");
        waitFor(() -> completed.get() == 1);

        // the same order again: the box refuses it, the dialog shows why and waits for cancel
        final SafepayCashboxDialog again = new SafepayCashboxDialog(Decimal.make(35), completed::incrementAndGet);
        again.show(activity.getSupportFragmentManager(), "again");
        idle();
        final TextView log = again.getDialog().findViewById(R.id.cashbox_text_view);
        waitFor(() -> log.getText().toString().contains("ORDER ALREADY PAID"));
        assertEquals(1, completed.get());
        assertTrue(again.isAdded());

        // coming back to the open dialog sends the payment no second time
        controller.pause().stop();
        controller.start().resume();
        idle();
        assertEquals(1, log.getText().toString().split("PROCESSING").length - 1);

        again.getDialog().findViewById(R.id.cashbox_cancel_button).performClick();
        waitFor(() -> cashBox.getContent() == 0);
        idle();
        assertFalse(again.isAdded());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("the cash box did not answer");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
