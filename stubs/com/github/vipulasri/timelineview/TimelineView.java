// Stand-in for the TimelineView library (com.github.vipulasri:timelineview, served only by
// JCenter): draws a marker with the line above and below it that the row's position asks for.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TimelineView extends View {

    public static final int NORMAL = 0;
    public static final int START = 1;
    public static final int END = 2;
    public static final int ONLYONE = 3;

    private final Paint linePaint = new Paint();
    private Drawable marker;
    private boolean startLine = true;
    private boolean endLine = true;

    /**
     * This stub ignores the XML marker, size, width and line colour attributes and always draws 4
     * px grey lines; the library reads them from attrs.
     */
    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF9E9E9E);
        linePaint.setStrokeWidth(4);
    }

    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void initLine(int viewType) {
        startLine = viewType == NORMAL || viewType == END;
        endLine = viewType == NORMAL || viewType == START;
        invalidate();
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public Drawable getMarker() {
        return marker;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int size = Math.min(getWidth(), getHeight()) / 2;
        int top = (getHeight() - size) / 2;
        if (startLine) {
            canvas.drawLine(cx, 0, cx, top, linePaint);
        }
        if (endLine) {
            canvas.drawLine(cx, top + size, cx, getHeight(), linePaint);
        }
        if (marker != null) {
            marker.setBounds(cx - size / 2, top, cx + size / 2, top + size);
            marker.draw(canvas);
        }
    }
}
