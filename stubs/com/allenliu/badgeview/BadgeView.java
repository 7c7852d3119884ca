// Stand-in for the badgeview library (com.allenliu.badgeview, served only by JitPack): a count
// shown in a small square over another view.
package com.allenliu.badgeview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private int badgeGravity = Gravity.RIGHT | Gravity.TOP;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public BadgeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
    }

    public BadgeView setBadgeGravity(int gravity) {
        this.badgeGravity = gravity;
        return this;
    }

    public BadgeView setBadgeCount(int count) {
        setText(String.valueOf(count));
        return this;
    }

    public BadgeView setWidthAndHeight(int width, int height) {
        float density = getResources().getDisplayMetrics().density;
        this.width = (int) (width * density);
        this.height = (int) (height * density);
        return this;
    }

    /**
     * Shows the badge in the target's corner; the target must be a view group.
     */
    public BadgeView bind(View target) {
        unbind();
        if (target instanceof ViewGroup) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, badgeGravity);
            ((ViewGroup) target).addView(this, params);
        }
        return this;
    }

    public void unbind() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
