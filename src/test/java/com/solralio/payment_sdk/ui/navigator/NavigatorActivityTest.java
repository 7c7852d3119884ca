package com.solralio.payment_sdk.ui.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solralio.payment_sdk.R;
import com.solralio.payment_sdk.ui.navigator.fragments.MainFragment;
import com.solralio.payment_sdk.ui.navigator.fragments.TrainingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The accessibility control panel and its training screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorActivityTest {

    /**
     * Idles the main looper so pending fragment transactions are committed before the container is
     * read. Without it, the lookup can still return the fragment shown before a click.
     */
    private static Fragment shown(NavigatorActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.psdk_navigator_container);
    }

    private static String help(NavigatorActivity activity) {
        return ((TextView) activity.findViewById(R.id.psdk_navigator_help)).getText().toString();
    }

    @Test
    public void modeSwitchesUpdateTheHelpAndAreExclusive() {
        NavigatorActivity activity = Robolectric.buildActivity(NavigatorActivity.class).setup().get();
        // The panel opens on the main screen, with the standard help text.
        assertTrue(shown(activity) instanceof MainFragment);
        assertEquals(activity.getString(R.string.psdk_navigator_help_standard), help(activity));

        Switch accessibility = activity.findViewById(R.id.main_accessibility_switch);
        Switch assistance = activity.findViewById(R.id.main_assistance_switch);
        accessibility.performClick();
        assertEquals(activity.getString(R.string.psdk_navigator_help_accessibility), help(activity));

        // Turning assistance on while accessibility is on switches accessibility off, so at most
        // one mode is on.
        assistance.performClick();
        assertEquals(activity.getString(R.string.psdk_navigator_help_assistance), help(activity));
        assertFalse(accessibility.isChecked());
        // The colour choice is shown only while assistance is on.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_color_selection_layout).getVisibility());

        // A second click turns assistance off again. The help falls back to standard and the
        // colour choice is hidden.
        assistance.performClick();
        assertEquals(activity.getString(R.string.psdk_navigator_help_standard), help(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.main_color_selection_layout).getVisibility());
    }

    @Test
    public void trainingListsTheChaptersAndMarksTheOneStarted() {
        NavigatorActivity activity = Robolectric.buildActivity(NavigatorActivity.class).setup().get();
        shown(activity);

        activity.findViewById(R.id.main_training_title).performClick();
        assertTrue(shown(activity) instanceof TrainingFragment);

        RecyclerView chapters = activity.findViewById(R.id.full_train_recycler_view);
        // Robolectric does not lay views out by itself. Without this measure and layout pass, the
        // list has no child rows and getChildAt returns null.
        chapters.measure(0, 0);
        chapters.layout(0, 0, 1000, 2000);
        assertEquals(6, chapters.getAdapter().getItemCount());
        View second = chapters.getChildAt(1);
        second.findViewById(R.id.psdk_train_row_button).performClick();
        // Lays out again so the rows are rebound with the text set by the click.
        chapters.measure(0, 0);
        chapters.layout(0, 0, 1000, 2000);

        TextView secondButton = chapters.getChildAt(1).findViewById(R.id.psdk_train_row_button);
        TextView firstButton = chapters.getChildAt(0).findViewById(R.id.psdk_train_row_button);
        assertEquals(activity.getString(R.string.started), secondButton.getText().toString());
        assertFalse(secondButton.isEnabled());
        assertEquals(activity.getString(R.string.start), firstButton.getText().toString());
        // Starting a chapter also shows the double-tap hint.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.train_double_tap_tv).getVisibility());

        activity.findViewById(R.id.train_exit_button).performClick();
        assertTrue(shown(activity) instanceof MainFragment);
    }
}
