package no.obsavik.mobile.pos.hardware.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.display.DisplayPresentationService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The customer display on a presentation screen: the display service shows the cart the
 * cashier builds, with its total, and the splash while the cart is empty.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayPresentationServiceTest {

    @Before
    public void licensedInstall() {
        LicensedInstall.offline();
        LicensedInstall.product("1001", "Kaffe", "7040001000015", 35);
    }

    @Test
    public void theCustomerDisplayShowsTheCartAndItsTotal() {
        int displayId = ShadowDisplayManager.addDisplay("w640dp-h480dp", Display.TYPE_EXTERNAL);
        // The presentation flag is set before the activity and the service are built, so the
        // service finds the screen when it is created.
        shadowOf(display(displayId)).setFlags(Display.FLAG_PRESENTATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is created directly rather than through the intent the main screen sends.
        Robolectric.buildService(DisplayPresentationService.class).create();
        View screen = customerScreen(displayId);
        // With the cart still empty, only the splash is showing.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.display_splash_screen).getVisibility());

        View sale = activity.getQuickLaunchFragment().getView();
        // Two scans of the same barcode give a total of 2 × 35 = 70.
        for (int i = 0; i < 2; i++) {
            ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
            sale.findViewById(R.id.button_enter).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, screen.findViewById(R.id.display_splash_screen).getVisibility());
        String total = ((TextView) screen.findViewById(R.id.text_total)).getText().toString();
        // Compared as Decimal, so any formatting of 70 in the text still matches. The text is
        // shown if the check fails.
        assertTrue(total, Decimal.make(total).isEqual(Decimal.make(70)));
        // Compared with the cart's line count because the two scans may be merged into one line.
        assertEquals(Cart.INSTANCE.getOrder().getLines().size(), ((ListView) screen.findViewById(R.id.list_checkout)).getAdapter().getCount());
    }

    private static Display display(int displayId) {
        return ((DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(displayId);
    }

    private static View customerScreen(int displayId) {
        // The service's window is found through the window manager of a context bound to that
        // display. Exactly one view must be there.
        Context screen = RuntimeEnvironment.getApplication().createDisplayContext(display(displayId));
        WindowManager windowManager = (WindowManager) screen.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertEquals(1, views.size());
        return views.get(0);
    }
}
