// Stand-in for the Telpo device SDK's SimpleSubLcd, the 320x240 customer-facing sub display. No
// display is attached here: shown bitmaps land in a frame buffer of the screen's size.
package com.common.apiutil.lcd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

public class SimpleSubLcd {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    private Bitmap frame;

    public SimpleSubLcd(Context context) {
    }

    public synchronized void init() {
        frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
    }

    public synchronized void release() {
        frame = null;
    }

    public int getScreenWidth() {
        return WIDTH;
    }

    public int getScreenHeight() {
        return HEIGHT;
    }

    /**
     * Draws the bitmap at the top left corner; what lies beyond the screen is cut off.
     */
    public synchronized void show(Bitmap bitmap) {
        if (frame == null) {
            throw new IllegalStateException("Sub LCD not initialised");
        }
        frame.eraseColor(0xFF000000);
        new Canvas(frame).drawBitmap(bitmap, 0, 0, null);
    }
}
