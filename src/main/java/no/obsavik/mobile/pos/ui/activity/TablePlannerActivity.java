/*
 * Prototype floor-plan screen where the user adds table images, drags them around and zooms the
 * whole plan. Each table gets a seat count from a dialog, an inverted PNG loaded from the app's
 * data directory, and a drag handler. A matching Table record is added to an in-memory list. Zoom
 * buttons multiply a running scale applied to the container, and keep the container at least as
 * large as the visible planner.
 */
package no.obsavik.mobile.pos.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.R;

public class TablePlannerActivity extends AppCompatActivity {

    private ScrollView plannerView;
    private FrameLayout imageContainer;
    /**
     * Records are only kept in memory; a drag moves the view, not the stored record.
     */
    private List<Table> tables = new ArrayList<>();
    /**
     * Counts tables added. createTable reads it before incrementing for the image file and after
     * for the tag, so the first table loads shop_table_0.png but is tagged table_1.
     */
    private int tableCounter = 0;
    /**
     * Running product of all zoom factors applied so far.
     */
    private float currentScale = 1.0f;
    private int gridCellSize = 10;

    /**
     * Snapshot of one table as created: id, position, seat count and tag.
     */
    public static class Table {
        private int tableId;       // Randomly generated identifier for the table
        private float x;           // X-coordinate of the table
        private float y;           // Y-coordinate of the table
        private int numSeats;      // Number of seats at the table
        private String tag;        // Tag to identify the table (e.g., "table_1")

        public Table(int tableId, float x, float y, int numSeats, String tag) {
            this.tableId = tableId;
            this.x = x;
            this.y = y;
            this.numSeats = numSeats;
            this.tag = tag;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.table_planner);

        plannerView = findViewById(R.id.plannerView);
        imageContainer = findViewById(R.id.imageContainer);
        Button addTableButton = findViewById(R.id.addTableButton);
        Button zoomInButton = findViewById(R.id.zoomInButton);
        Button zoomOutButton = findViewById(R.id.zoomOutButton);

        addTableButton.setOnClickListener(v -> addTable());
        zoomInButton.setOnClickListener(v -> zoom(1.2f));
        zoomOutButton.setOnClickListener(v -> zoom(0.8f));
    }

    private void addTable() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Enter Number of Seats");

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));
        builder.setView(input);

        builder.setPositiveButton("OK", (dialog, which) -> {
            try {
                // Non-numeric input is only logged and no table is added; any int, including zero
                // or a negative number, goes through to createTable.
                int numSeats = Integer.parseInt(input.getText().toString());
                createTable(numSeats);
            } catch (NumberFormatException e) {
                Log.e("MainActivity", "Invalid number of seats entered.");
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Creates one draggable table view. The color matrix maps each RGB channel c to 255 - c and
     * keeps alpha, so a channel of 200 becomes 55.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void createTable(int numSeats) {
        ImageView tableView = new ImageView(this);
        // Both caches are skipped, so the file is read from disk each time even if an image at
        // that path was loaded before.
        Picasso.with(ObsavikPOSApplication.getContext()).load(new File(ObsavikPOSApplication.getDataDirectory() + "/shop_table_" + tableCounter + ".png"))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .into(tableView);

        tableCounter++;
        tableView.setId(View.generateViewId());
        tableView.setTag("table_" + tableCounter);

        // Apply a color filter to invert the image colors
        tableView.setColorFilter(new ColorMatrixColorFilter(new float[]{
                -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
                0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
                0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f
        }));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        tableView.setLayoutParams(layoutParams);

        imageContainer.addView(tableView);

        // Single-element arrays let the touch lambda update the drag offset across events, since
        // captured locals must be effectively final.
        final float[] dX = new float[1];
        final float[] dY = new float[1];

        tableView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stores the gap between the view's position and the finger, so later moves
                    // keep the finger on the same spot instead of snapping the view's corner to
                    // it.
                    dX[0] = v.getX() - event.getRawX();
                    dY[0] = v.getY() - event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // New position = finger position + the stored gap; for example, a view at x
                    // 100 touched at raw x 130 has gap -30, so a finger at 180 puts the view at
                    // 150.
                    float newX = event.getRawX() + dX[0];
                    float newY = event.getRawY() + dY[0];

                    // A zero duration moves the view at once, so it follows the finger on every
                    // move event.
                    v.animate()
                            .x(newX)
                            .y(newY)
                            .setDuration(0)
                            .start();
                    break;

                default:
                    // Events other than down and move are not consumed.
                    return false;
            }
            return true;
        });

        // Create an instance of the Table class and add it to the list
        int tableId = new Random().nextInt(1000);
        // The id is a random 0 to 999 and can repeat across tables. x and y are read right after
        // addView, before any layout pass or drag.
        Table newTable = new Table(tableId, tableView.getX(), tableView.getY(), numSeats, "table_" + tableCounter);
        tables.add(newTable);
    }

    private void zoom(float scaleFactor) {
        // Factors multiply, so zooming in then out gives 1.2 × 0.8 = 0.96, not 1.0.
        currentScale *= scaleFactor;
        imageContainer.setScaleX(currentScale);
        imageContainer.setScaleY(currentScale);

        // Example: a planner 1000 px wide at scale 0.8 forces the container to at least ceil(1000
        // / 0.8) = 1250 px, which still fills 1000 px once scaled.
        int plannerWidth = plannerView.getWidth();
        int plannerHeight = plannerView.getHeight();

        int newWidth = imageContainer.getWidth();
        int newHeight = imageContainer.getHeight();

        // The scaled container is never drawn smaller than the visible planner.
        newWidth = Math.max(newWidth, (int) Math.ceil(plannerWidth / currentScale));
        newHeight = Math.max(newHeight, (int) Math.ceil(plannerHeight / currentScale));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newWidth, newHeight);
        imageContainer.setLayoutParams(layoutParams);
        imageContainer.requestLayout();
    }
}
