/*
 * Draws a square background grid behind its TableView children and snaps a table view's position
 * onto that grid. drawGrid uses a cell of 50 times the largest scaleFactor among the TableView
 * children. snapToGrid uses 50 times the scaleFactor of the view being snapped, so the two
 * spacings match only while the children share one factor. snapToGrid also writes the snapped
 * position, divided by that factor, back into the table's AreaPlanItem. The grid-visible flag
 * gates both drawing and snapping.
 */
package no.obsavik.mobile.pos.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import no.obsavik.mobile.pos.data.AreaPlanItem;

public class TablePlannerView extends FrameLayout {

    private Paint gridPaint;
    private boolean isGridVisible = true;
    private boolean isDarkMode = false;

    public TablePlannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gridPaint = new Paint();
        gridPaint.setColor(isDarkMode ? 0xFF3E4857 : 0xFFE1E4E9);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGrid(canvas);
    }

    private void drawGrid(Canvas canvas) {
        if (!isGridVisible) return;

        int gridSize;
        int width = getWidth();
        int height = getHeight();
        // The search starts at 0.1, so with no TableView children the cell is (int)(50 * 0.1) = 5
        // pixels and the loops below still step forward.
        float scale = 0.1F;

        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TableView) {
               TableView table = (TableView)getChildAt(i);
               if (table.scaleFactor > scale) {
                   scale = table.scaleFactor;
               }
            }
        }
        // Truncation applies here: a largest factor of 1.5 gives 75-pixel cells, and 0.33 gives
        // (int)16.5 = 16.
        gridSize = (int)(50 * scale);
        for (int x = 0; x < width; x += gridSize) {
            canvas.drawLine(x, 0, x, height, gridPaint);
        }
        for (int y = 0; y < height; y += gridSize) {
            canvas.drawLine(0, y, width, y, gridPaint);
        }
    }

    public void snapToGrid(TableView item) {
        if (!isGridVisible) return;
        AreaPlanItem table = item.getItem();
        float scale = item.scaleFactor;
        float x = item.getX();
        float y = item.getY();
        float gridSize = 50 * scale;
        // Rounds to the nearest grid multiple: at scale 1.0, x = 74 gives round(1.48) = 1, so 50,
        // and x = 76 gives round(1.52) = 2, so 100.
        float snappedX = Math.round(x / gridSize) * gridSize;
        float snappedY = Math.round(y / gridSize) * gridSize;
        // The clamp runs after rounding, so a table near the right or bottom edge can end off-grid
        // so that it stays fully inside this view.
        snappedX = Math.max(0, Math.min(snappedX, getWidth() - item.getWidth()));      // Keep within container bounds
        snappedY = Math.max(0, Math.min(snappedY, getHeight() - item.getHeight()));
        item.setX(snappedX);
        item.setY(snappedY);
        // The model keeps unscaled coordinates. For example, snappedX = 100 at scale 2 is stored
        // as 50.
        table.setX((int)(snappedX / scale));
        table.setY((int)(snappedY / scale));
        requestLayout();
    }

    public boolean isGridVisible() {
        return isGridVisible;
    }

    public void setGridVisible(boolean gridVisible) {
        isGridVisible = gridVisible;
        invalidate();
    }

    public void setDarkMode(boolean darkMode) {
        this.isDarkMode = darkMode;
        // The colour is set again here because init reads isDarkMode only once, at construction.
        gridPaint.setColor(isDarkMode ? 0xFF3E4857 : 0xFFE1E4E9);
        invalidate();
    }
}
