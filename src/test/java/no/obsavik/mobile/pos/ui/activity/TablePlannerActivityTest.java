package no.obsavik.mobile.pos.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;

import no.obsavik.mobile.pos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The table planner: a table is added by its number of seats and placed in the zoomable room.
 */
@RunWith(RobolectricTestRunner.class)
public class TablePlannerActivityTest {

    @Test
    public void aTableIsAddedByItsSeatsAndTheRoomZooms() {
        TablePlannerActivity activity = Robolectric.buildActivity(TablePlannerActivity.class).setup().get();
        FrameLayout room = activity.findViewById(R.id.imageContainer);

        addTable(activity, "4");
        addTable(activity, "four");

        assertEquals(1, room.getChildCount());
        assertEquals("table_1", room.getChildAt(0).getTag());

        activity.findViewById(R.id.zoomInButton).performClick();
        assertEquals(1.2f, room.getScaleX(), 0.001f);
    }

    private static void addTable(TablePlannerActivity activity, String seats) {
        activity.findViewById(R.id.addTableButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText((android.view.ViewGroup) dialog.getWindow().getDecorView());
        input.setText(seats);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEditText(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof android.view.ViewGroup) {
                EditText found = findEditText((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
