package no.obsavik.mobile.pos.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the items of a list or grid by size pixels and paints the divider in the gap: to the
 * right of each item for HORIZONTAL (0), below it for VERTICAL (1).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final Drawable divider;
    private final int size;
    private final int orientation;

    public DividerItemDecoration(Drawable divider, int size, int orientation) {
        this.divider = divider;
        this.size = size;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Any orientation other than HORIZONTAL is treated as vertical. Every item gets the gap,
        // the last one too.
        if (orientation == HORIZONTAL) {
            outRect.right = size;
        } else {
            outRect.bottom = size;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The gap from getItemOffsets stays even without a divider; only the painting is skipped.
        if (divider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == HORIZONTAL) {
                // Fills exactly the gap reserved to the right, e.g. child right 200 and size 2
                // paint x 200 to 202.
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
            } else {
                // Fills the gap below the child, from its bottom to bottom + size, across the
                // child's width.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size);
            }
            divider.draw(canvas);
        }
    }
}
