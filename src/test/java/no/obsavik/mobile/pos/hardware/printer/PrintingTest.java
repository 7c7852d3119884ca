package no.obsavik.mobile.pos.hardware.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.printer.PrintersApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Printing and the cash drawer: a cash sale sends its receipt to the printers app (the stand-in
 * in stubs/no/obsavik/printer, installed with a printer) and opens the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    private PrintersApp printersApp;

    @Before
    public void licensedInstallWithThePrintersApp() {
        LicensedInstall.offline();
        LicensedInstall.product("1001", "Kaffe", "7040001000015", 35);

        Application app = RuntimeEnvironment.getApplication();
        // The app's package is installed before the printers app registers, with "Counter printer"
        // as its printer.
        PackageInfo info = new PackageInfo();
        info.packageName = "no.obsavik.printer";
        info.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        printersApp = new PrintersApp("Counter printer");
        printersApp.register(app);
    }

    @Test
    public void aCashSalePrintsItsReceiptAndOpensTheDrawer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
        sale.findViewById(R.id.button_enter).performClick();
        // Taken before paying, while the cart still holds the sale; its uuid is matched against
        // the printed receipt.
        Order order = Cart.INSTANCE.getOrder();
        activity.findViewById(R.id.button_page_next).performClick();
        idle();
        View pay = activity.getNumpadPayFragment().getView();
        // Keys 1, 0, 0 tender 100 against the 35 due.
        pay.findViewById(R.id.button1).performClick();
        pay.findViewById(R.id.button0).performClick();
        pay.findViewById(R.id.button0).performClick();
        pay.findViewById(R.id.buttonEnter).performClick();
        idle();

        // Exactly one receipt is expected for the sale.
        List<JsonObject> printed = printersApp.printed();
        assertEquals(1, printed.size());
        assertEquals(order.getUuid(), printed.get(0).getAsJsonObject("order").get("uuid").getAsString());
        boolean drawerOpened = false;
        // Any broadcast with the open-drawer action among all those sent counts as the drawer
        // opening.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            drawerOpened |= "no.obsavik.printer.ACTION_OPEN_DRAWER".equals(intent.getAction());
        }
        assertTrue(drawerOpened);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
