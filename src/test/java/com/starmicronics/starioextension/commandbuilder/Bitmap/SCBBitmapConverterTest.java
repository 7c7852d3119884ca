package com.starmicronics.starioextension.commandbuilder.Bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode, so the Bitmap pixel calls work on real pixel data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SCBBitmapConverterTest {

    private static Bitmap image() {
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(1, 0, Color.BLACK);
        bitmap.setPixel(3, 1, Color.rgb(120, 130, 125));
        bitmap.setPixel(0, 1, Color.TRANSPARENT);
        return bitmap;
    }

    @Test
    public void bitmapBecomesABlackAndWhiteGridForPrinting() {
        SCBBitmapConverter converter = new SCBBitmapConverter(image(), false, 0, true, SCBBitmapConverter.Rotation.Normal);

        // The converter's height runs along the bitmap's width, so a 4x2 image gives height 4 and
        // width 2.
        assertEquals(4, converter.getHeight());
        assertEquals(2, converter.getWidth());
        assertTrue(converter.isBlackPixel(1, 0));
        // Mid-grey (120, 130, 125) counts as black, while the transparent pixel at (0, 1) counts
        // as white.
        assertTrue(converter.isBlackPixel(3, 1));
        assertFalse(converter.isBlackPixel(0, 0));
        assertFalse(converter.isBlackPixel(0, 1));
        // the padding past the image is white
        assertFalse(converter.isBlackPixel(10, 8));
    }

    @Test
    public void rotationAndScalingMoveThePixels() {
        // Right90 moves black (1, 0) to (1, 1); Rotate180 moves it to (2, 1).
        SCBBitmapConverter right = new SCBBitmapConverter(image(), false, 0, true, SCBBitmapConverter.Rotation.Right90);
        assertEquals(2, right.getHeight());
        assertEquals(4, right.getWidth());
        assertTrue(right.isBlackPixel(1, 1));

        SCBBitmapConverter upsideDown = new SCBBitmapConverter(image(), false, 0, true, SCBBitmapConverter.Rotation.Rotate180);
        assertTrue(upsideDown.isBlackPixel(2, 1));

        // Passing 8 instead of 0 gives an 8x4 grid from the 4x2 image, each pixel covering 2x2:
        // black (1, 0) fills x 2..3, y 0..1.
        SCBBitmapConverter doubled = new SCBBitmapConverter(image(), false, 8, true, SCBBitmapConverter.Rotation.Normal);
        assertEquals(8, doubled.getHeight());
        assertEquals(4, doubled.getWidth());
        assertTrue(doubled.isBlackPixel(2, 0));
        assertTrue(doubled.isBlackPixel(3, 1));
    }
}
