// Stand-in for the StatusView step indicator (params.com.stepview, served only by JitPack): a row
// of numbered steps with the current one marked.
package params.com.stepview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatusView extends LinearLayout {

    private int stepCount = 5;
    private int currentCount = 1;

    public StatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        render();
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        render();
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        render();
    }

    private void render() {
        removeAllViews();
        for (int i = 1; i <= stepCount; i++) {
            TextView step = new TextView(getContext());
            step.setText(String.valueOf(i));
            step.setPadding(24, 8, 24, 8);
            step.setTypeface(null, i == currentCount ? Typeface.BOLD : Typeface.NORMAL);
            step.setEnabled(i <= currentCount);
            addView(step);
        }
    }
}
