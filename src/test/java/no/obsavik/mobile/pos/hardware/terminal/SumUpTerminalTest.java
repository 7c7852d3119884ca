package no.obsavik.mobile.pos.hardware.terminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.Collections;
import java.util.List;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A card payment on the pay page through the SumUp terminal: the SumUp app is opened with the
 * amount, and its answer comes back to the terminal through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SumUpTerminalTest {

    @Before
    public void licensedInstallWithASumUpTerminal() {
        LicensedInstall.offline();
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Phone");
        config.setType("SERVICE");
        config.setProvider("SUMUP");
        // The ADDITIONAL property holds the affiliate key that the outgoing intent must carry, as
        // asserted below.
        config.setConnectionProperties(Collections.singletonMap(CardTerminalProperty.ADDITIONAL, "affiliate-key"));
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        // The scanned barcode below adds this product; its price, 35, is the amount sent to the
        // payment app.
        LicensedInstall.product("1001", "Kaffe", "7040001000015", 35);
        // the SumUp app is installed
        ResolveInfo sumUpApp = new ResolveInfo();
        sumUpApp.activityInfo = new ActivityInfo();
        sumUpApp.activityInfo.packageName = "com.kaching.merchant";
        sumUpApp.activityInfo.name = "com.kaching.merchant.PayActivity";
        // The action and data uri here must match the intent the terminal sends, or it resolves to
        // no activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("com.fenvevo.payment", Uri.parse("sumupmerchant://pay/1.0")), sumUpApp);
    }

    @Test
    public void theSumUpAppIsAskedForTheAmountAndADeclineLeavesTheOrderUnpaid() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
        sale.findViewById(R.id.button_enter).performClick();
        // Held here so the final assertions look at this order, whatever the cart holds by then.
        Order order = Cart.INSTANCE.getOrder();
        activity.findViewById(R.id.button_page_next).performClick();
        // Runs the UI work posted by the clicks before the pay page is read.
        idle();
        View pay = activity.getNumpadPayFragment().getView();
        pay.findViewById(R.id.btnPaymentOption2).performClick();
        pay.findViewById(R.id.buttonEnter).performClick();
        idle();

        // The terminal starts the app for a result; the same intent is passed back with the reply
        // below.
        Intent sumUp = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(35.0, sumUp.getDoubleExtra("amount", 0), 0.001);
        assertEquals("NOK", sumUp.getStringExtra("currency"));
        assertEquals("affiliate-key", sumUp.getStringExtra("affiliate-key"));
        SumUpTerminal terminal = (SumUpTerminal) CardTerminalFactory.getInstance().getCardTerminals().get(0);
        // Bank mode holds while the payment app's answer is pending.
        assertTrue(terminal.isInBankMode());

        Intent declined = new Intent();
        // Result code 2 with the message "Declined"; both end up on the pending terminal record
        // asserted below.
        declined.putExtra("smp-result-code", 2);
        declined.putExtra("smp-message", "Declined");
        shadowOf(activity).receiveResult(sumUp, Activity.RESULT_OK, declined);
        // The reply is handled off the main thread; poll up to 500 × 20 ms = 10 s for bank mode to
        // end.
        for (int i = 0; i < 500 && terminal.isInBankMode(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();

        assertFalse(terminal.isInBankMode());
        assertTrue(order.getPayments().isEmpty());
        // The full 35 is still due, and no payment was added.
        assertTrue(order.getBalance().isEqual(Decimal.make(35)));
        List<CardTerminalOrder> pending = DbAPI.loadOrderTerminals();
        // The declined attempt stays as one terminal record, with status 2 and the app's message.
        assertEquals(1, pending.size());
        assertEquals(2, pending.get(0).getStatus());
        assertEquals("Declined", pending.get(0).getMessage());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
