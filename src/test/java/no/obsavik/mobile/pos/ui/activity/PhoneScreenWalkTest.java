/*
 * Walks, by simulated touch, every screen reachable from the first one on a phone-sized
 * configuration, checking each screen as it is reached. Navigation goes through tap, which scrolls
 * a view into sight and sends a down and an up event to its root view. After each step
 * assertUsable checks the top-most window that window() returns, which prefers the newest showing
 * dialog over the main screen. Dialogs opened along the way are dismissed with closeDialogs so the
 * next tap lands on the main screen. Every helper shares the main looper, which is idled after
 * each step so posted work runs before views are read.
 */
package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.LicensedInstall;
import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.ui.widget.SlidingButtonsPanel;

/**
 * The ways in from the first screen on a phone of 360 by 740 dp, taken by touch: on every screen
 * reached, each control and text that shows has a size, lies on the screen (once scrolled to, as a
 * finger does) and each control takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneScreenWalkTest {

    /**
     * Set once the main screen is built; window() falls back to its decor view, so it must be set
     * before window() is called.
     */
    private MainActivity activity;

    @Test
    public void everyScreenWithinReachOfTheStartIsUsableOnAPhone() {
        // Onboarding is built and checked as its own activity before the install is prepared.
        assertUsable("onboarding", Robolectric.buildActivity(OnboardingActivity.class).setup().get().getWindow().getDecorView());
        // The product added here carries the same code that is typed into the sale field further
        // down.
        LicensedInstall.offline();
        LicensedInstall.product("1001", "Product 1001", "7040001000015", 35);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup so the first check sees a laid-out screen.
        idle();
        assertUsable("main screen", window());
        // The empty sheet header is tapped once so the keypad in cartFooter can be checked, and
        // tapped again before the sale entry.
        tap(activity.findViewById(R.id.bottom_sheet_header_empty));
        assertUsable("cart keypad", activity.findViewById(R.id.cartFooter));
        tap(activity.findViewById(R.id.bottom_sheet_header_empty));
        View sale = activity.getQuickLaunchFragment().getView();
        ((EditText) sale.findViewById(R.id.input_field)).setText("7040001000015");
        // Pressing enter with the code typed in is what gives the following screens a cart line.
        tap(sale.findViewById(R.id.button_enter));
        assertUsable("main screen with a line", window());

        // Each button is tapped from wherever the previous tap left the screen, so this order
        // matters: it starts with the next page and ends with the previous one. Each screen is
        // labelled with the button's resource entry name.
        for (int button : new int[]{R.id.button_page_next, R.id.button_view_search, R.id.button_view_edit,
                R.id.button_view_browse, R.id.button_view_scan, R.id.button_page_prev}) {
            tap(activity.findViewById(button));
            assertUsable(activity.getResources().getResourceEntryName(button), window());
        }

        tap(activity.findViewById(R.id.title));
        assertUsable("customer search", window());
        closeDialogs();
        // The payment options sit on the next page; each may open a dialog, which is closed before
        // the next option, and the final previous-page tap returns to the start.
        tap(activity.findViewById(R.id.button_page_next));
        for (int option : new int[]{R.id.buttonOption0, R.id.btnPaymentOption2, R.id.btnPaymentOption4}) {
            tap(activity.findViewById(option));
            assertUsable(activity.getResources().getResourceEntryName(option), window());
            closeDialogs();
        }
        tap(activity.findViewById(R.id.button_page_prev));

        SlidingButtonsPanel panel = activity.findViewById(R.id.slide_panel);
        for (View button : panel.getButtons()) {
            // Disabled or unclickable buttons are skipped; every tapped button needs an R.id.text
            // child, because its text names the screen.
            if (button.isClickable() && button.isEnabled()) {
                tap(button);
                assertUsable("cart button " + ((TextView) button.findViewById(R.id.text)).getText(), window());
                closeDialogs();
            }
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView menu = activity.findViewById(R.id.navigation_drawer);
        // getChildAt(i) indexes laid-out rows, so every adapter item must be shown as a child of
        // the list. The drawer is reopened without animation each time because choosing an item
        // shuts it.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            assertUsable("drawer", menu);
            tap(menu.getChildAt(i));
            // the drawer slides shut frame by frame, and the card terminal page's Bluetooth scan ends
            for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
                // Each frame moves the clock 16 ms and lets the drawer step its scroller; the cap
                // of 60 frames stops the loop if the drawer never reports shut.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawer.computeScroll();
            }
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            idle();
            assertUsable("drawer item " + i, window());
            View add = activity.findViewById(R.id.add_terminal);
            // Only some drawer pages have an add_terminal button; where it is missing or hidden,
            // nothing is tapped.
            if (add != null && add.isShown()) {
                tap(add);
                assertUsable("add card terminal", window());
                closeDialogs();
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top-most window: the last dialog that shows, else the main screen. */
    private View window() {
        // Dismissed dialogs can stay in this list, so each is checked for still showing; searching
        // from the end picks the newest.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return activity.getWindow().getDecorView();
    }

    private void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Runs the work posted by dismissal before the next tap.
        idle();
    }

    /**
     * Collects the root and its descendants depth-first, in pre-order; a view that is not VISIBLE
     * is left out together with its whole subtree.
     */
    private static void shown(View view, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void assertUsable(String screen, View root) {
        List<View> views = new ArrayList<>();
        shown(root, views);
        DisplayMetrics display = root.getResources().getDisplayMetrics();
        int[] at = new int[2];
        for (View view : views) {
            // a list's rows and a picker's wheels take the touches, not the list or the wheel's field
            boolean control = view.isClickable() && view.isEnabled() && !(view instanceof AdapterView)
                    && !(view instanceof RecyclerView) && !(view.getParent() instanceof NumberPicker);
            // Views that are not controls are checked only if they are texts with at least one
            // character; plain containers and empty labels are passed over.
            if (!control && !(view instanceof TextView && ((TextView) view).getText().length() > 0)) {
                continue;
            }
            view.getLocationOnScreen(at);
            // A view that starts below the screen inside a collapsed sheet is exempt, because it
            // is meant to stay hidden until the sheet opens. This uses its position before any
            // scrolling.
            if (at[1] >= display.heightPixels && inCollapsedSheet(view)) {
                continue;
            }
            String name = screen + ": " + view.getClass().getSimpleName() + " "
                    + (view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()));
            assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
            // The rectangle is in the view's own coordinates; scrolling parents bring it into
            // sight at once, then the new position is read.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            idle();
            view.getLocationOnScreen(at);
            // All four edges must fit the display; at xhdpi the 360 dp width is 720 px, so a view
            // at x 700 that is 40 px wide fails.
            assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= display.widthPixels && at[1] + view.getHeight() <= display.heightPixels);
            if (control) {
                assertTrue(name + " takes no touch", pressedByTouch(view));
            }
        }
    }

    /** Whether the view lies in a bottom sheet that is pulled down to its peek, as the cart keypad is till it is opened. */
    private static boolean inCollapsedSheet(View view) {
        // The nearest ancestor with a bottom sheet behaviour decides; if the climb reaches the
        // root without finding one, the view counts as not in a sheet.
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            ViewGroup.LayoutParams params = ((View) parent).getLayoutParams();
            if (params instanceof CoordinatorLayout.LayoutParams
                    && ((CoordinatorLayout.LayoutParams) params).getBehavior() instanceof BottomSheetBehavior) {
                return ((BottomSheetBehavior<?>) ((CoordinatorLayout.LayoutParams) params).getBehavior()).getState()
                        == BottomSheetBehavior.STATE_COLLAPSED;
            }
        }
        return false;
    }

    /**
     * A touch on a container counts as reaching it when any descendant handles the touch and shows
     * pressed.
     */
    private static boolean pressed(View view) {
        if (view.isPressed()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressed(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A finger put down on the view's centre and lifted away again: the touch reached the view if it,
     * or a control inside it, shows pressed.
     */
    private static boolean pressedByTouch(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        // Waiting past the tap timeout lets the delayed pressed state of views inside scrolling
        // parents take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 10));
        boolean pressed = pressed(view);
        // Cancelling instead of lifting keeps a click from firing, so the screen under check does
        // not change.
        touch(view, MotionEvent.ACTION_CANCEL);
        idle();
        return pressed;
    }

    /** A finger's event on the view's centre, sent to its window as the screen sends it. */
    private static void touch(View view, int action) {
        int[] at = new int[2];
        // Window coordinates match the root view that gets the event; a view at 100,200 sized 80
        // by 40 is touched at 140,220.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /** A tap on the view's centre, scrolled into sight first. */
    private static void tap(View view) {
        // Scrolling first ensures the centre point lies where the root will route the event to
        // this view.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // a list row takes its click once it has shown pressed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration() + 10));
    }
}
