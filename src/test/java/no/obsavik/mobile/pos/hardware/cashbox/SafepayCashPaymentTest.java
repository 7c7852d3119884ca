package no.obsavik.mobile.pos.hardware.cashbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.safepay.SafepayCashBox;

/**
 * With a cash box set (CASHBOX_IP), a cash payment on the payment page goes to the box, and the
 * order is paid once the box has taken the cash.
 */
@RunWith(RobolectricTestRunner.class)
public class SafepayCashPaymentTest {

    private SafepayCashBox cashBox;

    @After
    public void stopCashBox() {
        if (cashBox != null) {
            cashBox.stop();
        }
    }

    @Test
    public void aCashPaymentIsTakenByTheCashBox() throws Exception {
        LicensedInstall.offline();
        LicensedInstall.product("1001", "Kaffe", "7040001000015", 35);
        cashBox = new SafepayCashBox(0);
        cashBox.start();
        DbAPI.Parameters.putString("CASHBOX_IP", cashBox.address());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
        sale.findViewById(R.id.button_enter).performClick();
        ShadowLooper.idleMainLooper();
        String uuid = Cart.INSTANCE.getOrder().getUuid();

        activity.onClickSwitchPageNext();
        activity.getNumpadPayFragment().getView().findViewById(R.id.buttonEnter).performClick();

        waitFor(() -> Order.STATE_COMPLETED == DbAPI.getOrder(uuid).getState());
        assertEquals(3500, cashBox.getContent());
        assertEquals(0, DbAPI.getOrder(uuid).getPaidAmount().compareTo(Decimal.make(35)));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("SafepayCashboxDialog") == null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            fail("the cash box did not take the payment");
        }
    }
}
