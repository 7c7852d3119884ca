// Stand-in for the StatusView step indicator (params.com.stepview, served only by JitPack): the
// scroller that holds the steps and scrolls the current one into view.
package params.com.stepview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class StatusViewScroller extends HorizontalScrollView {

    private final StatusView statusView;

    public StatusViewScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        statusView = new StatusView(context, null);
        addView(statusView);
    }

    public StatusView getStatusView() {
        return statusView;
    }

    public void smoothScrollToStep(int step) {
        if (step >= 1 && step <= statusView.getChildCount()) {
            smoothScrollTo(statusView.getChildAt(step - 1).getLeft(), 0);
        }
    }
}
