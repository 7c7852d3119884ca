package no.obsavik.mobile.pos.hardware.display;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.display.TelpoDisplayImageService;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Telpo sub-LCD customer display: the display service shows the shop logo, then the cart
 * the cashier builds as a drawn receipt (the sub LCD is the stand-in in stubs/com/common/apiutil/lcd).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TelpoDisplayImageServiceTest {

    /**
     * Colour read at pixel (10, 10) while the logo is on the sub LCD.
     */
    private static final int LOGO = 0xFF2196F3;

    private TelpoDisplayImageService service;

    @Before
    public void licensedInstall() {
        LicensedInstall.offline();
        LicensedInstall.product("1001", "Kaffe", "7040001000015", 35);
    }

    @Test
    public void theSubLcdShowsTheLogoAndThenTheCartAsAReceipt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        service = Robolectric.buildService(TelpoDisplayImageService.class).create().get();
        // a draw is done once the frame shows it and the service is no longer busy
        waitFor(() -> shows(LOGO) && !busy());

        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
        sale.findViewById(R.id.button_enter).performClick();
        // White at (10, 10) marks the receipt drawn over the logo.
        waitFor(() -> shows(Color.WHITE) && !busy());

        Bitmap frame = frame();
        // Any pure black pixel counts as drawn receipt text. Native graphics mode is what gives
        // the bitmap real pixels.
        int dark = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                dark += frame.getPixel(x, y) == Color.BLACK ? 1 : 0;
            }
        }
        assertTrue(dark > 0);
    }

    /**
     * Reads private fields through reflection, so the names "lcdDisplay" and "frame" must match
     * the service's fields.
     */
    private Bitmap frame() {
        return (Bitmap) field(field(service, "lcdDisplay"), "frame");
    }

    private boolean shows(int color) {
        // lcdDisplay is null until the service has set it up; that counts as not showing yet.
        Bitmap frame = field(service, "lcdDisplay") == null ? null : frame();
        return frame != null && frame.getPixel(10, 10) == color;
    }

    private boolean busy() {
        return (Boolean) field(service, "isProcessing");
    }

    /**
     * A missing or inaccessible field becomes an AssertionError, so the test fails rather than
     * erroring out.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls for up to 30 s. The main looper runs each turn so posted drawing work can go ahead,
     * with a 20 ms sleep between turns for the other threads.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("the sub LCD was not drawn");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
