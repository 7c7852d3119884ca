package no.obsavik.mobile.pos.hardware.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.view.Display;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.ArrayList;

import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.display.DisplayPresentationService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * The main screen starts the customer display service when a presentation screen is attached.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayStartTest {

    @Before
    public void licensedInstall() {
        // The cart is shared and would otherwise carry lines over from other tests.
        Cart.INSTANCE.setOrdersTo(new ArrayList<>());
        DbAPI.Parameters.putString("LICENSE", "ABCDE-FGHIJ-KLMNO-PQRST");
    }

    @Test
    public void aPresentationScreenGetsTheCustomerDisplayAndNoScreenNone() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no presentation screen attached, the main screen starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // An external display alone is not enough; it also needs FLAG_PRESENTATION.
        int displayId = ShadowDisplayManager.addDisplay("w640dp-h480dp", Display.TYPE_EXTERNAL);
        DisplayManager displayManager = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        shadowOf(displayManager.getDisplay(displayId)).setFlags(Display.FLAG_PRESENTATION);
        // A new activity is built because the check for the screen happens at setup.
        Robolectric.buildActivity(MainActivity.class).setup();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DisplayPresentationService.class.getName(), started.getComponent().getClassName());
    }
}
