// Stand-in for BubbleLayout (com.daasuu.bl, served only by JitPack): a frame drawn as a speech
// bubble; here a plain frame.
package com.daasuu.bl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {

    /**
     * The bubble attributes in attrs (arrow, corner radius, stroke, colour) are ignored here; the
     * library reads them and draws the bubble.
     */
    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
