package no.obsavik.mobile.pos.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.OnDrawerOpenedEvent;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.posprinters.domain.model.PrintResult;
import no.obsavik.printer.PrintersApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;

/**
 * The printer-app result receiver: the printers app's answers to a cash sale (the print result
 * and the opened drawer) reach the POS through its manifest receiver and are posted on the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterMessageReceiverTest {

    /**
     * Plain lists are enough because the asserts expect the results to be posted by the time
     * cashSale returns.
     */
    private final List<PrintResult> results = new ArrayList<>();
    private final List<OnDrawerOpenedEvent> drawers = new ArrayList<>();

    @Before
    public void licensedInstall() {
        LicensedInstall.offline();
        LicensedInstall.product("1001", "Kaffe", "7040001000015", 35);

        // A package with the printers app's name is installed so the POS finds the app present.
        PackageInfo info = new PackageInfo();
        info.packageName = "no.obsavik.printer";
        info.versionName = "1.0";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void thePrintResultAndTheOpenedDrawerOfACashSaleArePostedOnTheBus() {
        // The printer name given here comes back in the print result.
        new PrintersApp("Counter printer").register(RuntimeEnvironment.getApplication());

        Order order = cashSale();

        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("Counter printer", results.get(0).getPrinterName());
        assertEquals(order.getUuid(), results.get(0).getReceiptBundle().get(0).getOrder().getUuid());
        assertEquals(1, drawers.size());
    }

    @Test
    public void withoutAPrinterTheFailedResultIsPostedAndNoDrawerOpens() {
        // With a null printer name, the test expects a failed result and no drawer event.
        new PrintersApp(null).register(RuntimeEnvironment.getApplication());

        cashSale();

        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccess());
        assertEquals(2, results.get(0).getPrinterStatus().getPrinterStatus());
        assertTrue(drawers.isEmpty());
    }

    private Order cashSale() {
        // Subscribed only around the sale; the finally block unsubscribes even if a step throws,
        // so nothing stays on the shared bus.
        Subscription printed = EventBus.getInstance().register(PrintResult.class).subscribe(results::add);
        Subscription opened = EventBus.getInstance().register(OnDrawerOpenedEvent.class).subscribe(drawers::add);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View sale = activity.getQuickLaunchFragment().getView();
            ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
            sale.findViewById(R.id.button_enter).performClick();
            // Taken before paying, while the cart still holds the sale.
            Order order = Cart.INSTANCE.getOrder();
            activity.findViewById(R.id.button_page_next).performClick();
            idle();
            View pay = activity.getNumpadPayFragment().getView();
            // Keys 1, 0, 0 tender 100 against the 35 due.
            pay.findViewById(R.id.button1).performClick();
            pay.findViewById(R.id.button0).performClick();
            pay.findViewById(R.id.button0).performClick();
            pay.findViewById(R.id.buttonEnter).performClick();
            // Runs the main looper so the printers app's answers are delivered before the asserts.
            idle();
            return order;
        } finally {
            printed.unsubscribe();
            opened.unsubscribe();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
