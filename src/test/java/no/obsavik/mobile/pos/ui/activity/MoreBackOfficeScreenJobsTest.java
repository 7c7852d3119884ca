package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import no.obsavik.mobile.backoffice.BackOfficeServer;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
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

/**
 * Main-screen jobs that need the back office (the stand-in on 127.0.0.1), on a licensed install
 * with a logged-in manager and the printers app.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreBackOfficeScreenJobsTest {

    private static final String MANAGER_KEY = "0A1B2C3D4E";
    private static final String MENU = "1,2,20";

    private static BackOfficeServer backOffice;
    private static String baseUrl;

    private MainActivity activity;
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
        while (AccountManager.INSTANCE.getAccount() != null) {
            AccountManager.INSTANCE.logout();
        }
        AccountManager.INSTANCE.setLoginListener(null);
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        CardTerminalFactory.instance = null;
        DbAPI.Parameters.putString("BASE_URL", baseUrl);
        DbAPI.Parameters.putString("LICENSE", "TEST-LICENSE");
        DbAPI.Parameters.putString("SHOP_ID", "101");
        DbAPI.Parameters.putString("POS_ID", "1");
        DbAPI.Parameters.putString("CART_MENU", MENU);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "no.obsavik.printer";
        info.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(info);
        printersApp = new PrintersApp("Counter printer");
        printersApp.register(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private View cartButton(int action) {
        SlidingButtonsPanel panel = activity.getCartFragment().getView().findViewById(R.id.slide_panel);
        List<Integer> actions = new ArrayList<>();
        for (String id : MENU.split(",")) {
            actions.add(Integer.parseInt(id));
        }
        return panel.getButtons().get(actions.indexOf(action));
    }

    // ---------------------------------------------------------------- S25 X report

    @Test
    public void theXReportConfirmsTheCountedCashAndPrintsTheReceipt() throws InterruptedException {
        cartButton(CartButtonViewBinder.X_REPORT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment report = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TurnoverDialog");
        ((EditText) report.getDialog().findViewById(R.id.cash)).setText("150");
        report.getDialog().findViewById(R.id.cashcount_save).performClick();

        waitUntil(() -> !report.isAdded());
        List<JsonObject> printed = printersApp.printed();
        assertEquals(1, printed.size());
        assertTrue(printed.get(0).toString().contains("receiptId"));
    }
}
