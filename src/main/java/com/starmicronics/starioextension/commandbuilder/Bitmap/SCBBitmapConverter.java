/*
 * Turns an Android bitmap into a black-and-white pixel grid for printing. The constructor scales
 * the bitmap to the requested width, copies it into a padded grid turned as requested, and can
 * dither the grid; afterwards getWidth, getHeight and isBlackPixel read that grid. The rotation
 * decides which bitmap side the width applies to and how the grid's two indices map to bitmap
 * coordinates.
 */
package com.starmicronics.starioextension.commandbuilder.Bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SCBBitmapConverter {

    //----------------------------------------------------------------------------------------------
    // variable
    //----------------------------------------------------------------------------------------------

    private int[][] pixels;

    /**
     * Length of the grid's second index, which for Normal and Rotate180 is the scaled bitmap's
     * height, not its width.
     */
    private int width;

    /**
     * Length of the grid's first index; isBlackPixel takes x below this value and y below
     * getWidth().
     */
    private int height;

    //----------------------------------------------------------------------------------------------
    // enum
    //----------------------------------------------------------------------------------------------

    public enum Rotation {
        Normal,
        Right90,
        Left90,
        Rotate180
    }

    //----------------------------------------------------------------------------------------------
    // public method
    //----------------------------------------------------------------------------------------------

    public SCBBitmapConverter(Bitmap bitmap, boolean dither, int width, boolean isMaintainRatio, Rotation rotation) {

        //Resize the bitmap to maximum printable width.
        Bitmap resizeBitmap;
        switch (rotation) {
            case Left90:
            case Right90:
                if (width <= 0) {
                    width = bitmap.getHeight();
                }
                // For a quarter turn the requested width sets the bitmap height, and with the
                // ratio kept the new width is the old width times that value divided by the old
                // height, using integer division; a 200x100 bitmap at width 384 becomes 768x384. A
                // width of zero or less keeps the original side.
                resizeBitmap = Bitmap.createScaledBitmap(bitmap, isMaintainRatio ? bitmap.getWidth() * width / bitmap.getHeight() : bitmap.getWidth(), width, false);
                break;
            case Normal:
            case Rotate180:
            default:
                if (width <= 0) {
                    width = bitmap.getWidth();
                }
                resizeBitmap = Bitmap.createScaledBitmap(bitmap, width, isMaintainRatio ? bitmap.getHeight() * width / bitmap.getWidth() : bitmap.getHeight(), false);
                break;
        }

        //reset width, height
        switch (rotation) {
            case Left90:
            case Right90:
                this.width = resizeBitmap.getWidth();
                this.height = resizeBitmap.getHeight();
                break;
            case Normal:
            case Rotate180:
            default: {
                // Normal and Rotate180 swap the fields so that the first grid index runs over the
                // scaled bitmap's x axis.
                this.width = resizeBitmap.getHeight();
                this.height = resizeBitmap.getWidth();
                break;
            }
        }

        //Extend the bit matrix to a multiple of 8.
        pixels = new int[this.height + 7][this.width + 7];

        //Copy bitmap to the grid
        switch (rotation) {
            // Cell [y][n] takes bitmap pixel (width-1-n, y), mirroring the x axis.
            case Left90: {
                for (int i = this.width - 1, n = 0; n < this.width; i--, n++) {
                    for (int j = 0; j < this.height; j++) {
                        pixels[j][n] = resizeBitmap.getPixel(i, j);
                    }
                }
                break;
            }
            // Both axes are reversed: cell [n][m] takes pixel (bitmapWidth-1-n, bitmapHeight-1-m).
            case Rotate180: {
                for (int i = this.width - 1, m = 0; m < this.width; i--, m++) {
                    for (int j = resizeBitmap.getWidth() - 1, n = 0; n < this.height; j--, n++) {
                        pixels[n][m] = resizeBitmap.getPixel(j, i);
                    }
                }
                break;
            }
            // Cell [n][i] takes pixel (i, bitmapHeight-1-n), mirroring the y axis.
            case Right90: {
                for (int i = 0; i < this.width; i++) {
                    for (int j = resizeBitmap.getHeight() - 1, n = 0; n < this.height; j--, n++) {
                        pixels[n][i] = resizeBitmap.getPixel(i, j);
                    }
                }
                break;
            }
            // Cell [x][y] copies pixel (x, y) unchanged.
            case Normal:
            default: {
                for (int i = 0; i < this.width; i++) {
                    for (int j = 0; j < this.height; j++) {
                        pixels[j][i] = resizeBitmap.getPixel(j, i);
                    }
                }
                break;
            }
        }

        // Dithering rewrites every cell in the used area to opaque black or white, so isBlackPixel
        // then reports the dithered result.
        if (dither) {
            applyDithering();
        }
    }

    public int getWidth() {
        return width;
    }

    /**
     * Padding cells beyond getHeight() and getWidth() are still 0, whose alpha is 0, so they read
     * as white. Any alpha above 0 is judged by colour alone; an average of (100+100+100)/3 = 100
     * is black.
     */
    public boolean isBlackPixel(int x, int y) {
        int color = pixels[x][y];

        //Skip transparency
        if (Color.alpha(color) == 0) {
            return false;
        }

        int rgb = (Color.red(color) + Color.green(color) + Color.blue(color)) / 3;
        return rgb < 127;
    }

    public int getHeight() {
        return height;
    }

    //----------------------------------------------------------------------------------------------
    // helper method
    //----------------------------------------------------------------------------------------------

    private int brightness(int x, int y) {

        int color = pixels[x][y];

        //Transparent pixels count as full brightness
        if (Color.alpha(color) == 0) {
            return 255;
        }

        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // The average grey is raised by 1.5 and capped, so an average of 100 gives 150 and any
        // average of 170 or more gives 255.
        float rgb = (red + green + blue) / 3f;
        float result = (float) (rgb * 1.5);
        int intResult = (int) result;

        return intResult <= 255 ? intResult : 255;
    }

    private void applyDithering() {
        // Holds the darkness carried into each cell, sized to the used area only; padding cells
        // are never read or written.
        int[][] error = new int[height][width];

        //Floyd-Steinberg dithering, serpentine scan
        for (int i = 0; i < width; i++) {
            // Even columns scan the first index upward and odd columns scan it downward, so the
            // 7/16 share always goes to the next cell in scan direction.
            if ((i & 1) == 0) {
                for (int j = 0; j < height; j++) {
                    error[j][i] = error[j][i] + (255 - brightness(j, i));
                    // Darkness builds up until it reaches 255; the cell then turns black and 255
                    // is taken off. A cell of brightness 150 adds 105, stays white and keeps all
                    // 105 as its error.
                    if (error[j][i] >= 255) {
                        pixels[j][i] = 0xff000000;
                        error[j][i] -= 255;
                    } else {
                        pixels[j][i] = 0xffffffff;
                    }

                    // Integer division drops any error under 16, so faint remainders are not
                    // spread; 105 gives 6, which sends 42, 30, 18 and 6 to the neighbours.
                    int quant = error[j][i] / 16;

                    if (j < height - 1) {
                        error[j + 1][i] += quant * 7;
                    }
                    if (i < width - 1) {
                        error[j][i + 1] += quant * 5;
                        if (j > 0) {
                            error[j - 1][i + 1] += quant * 3;
                        }
                        if (j < height - 1) {
                            error[j + 1][i + 1] += quant * 1;
                        }
                    }
                }
            } else {
                // Mirror of the even pass: the 7/16 share goes to j-1 along the scan, and the rest
                // goes to the next column at j, j+1 and j-1.
                for (int j = height - 1; j >= 0; j--) {
                    error[j][i] = error[j][i] + (255 - brightness(j, i));
                    if (error[j][i] >= 255) {
                        pixels[j][i] = 0xff000000;
                        error[j][i] -= 255;
                    } else {
                        pixels[j][i] = 0xffffffff;
                    }

                    int quant = error[j][i] / 16;

                    if (j > 0) {
                        error[j - 1][i] += quant * 7;
                    }
                    if (i < width - 1) {
                        error[j][i + 1] += quant * 5;
                        if (j < height - 1) {
                            error[j + 1][i + 1] += quant * 3;
                        }
                        if (j > 0) {
                            error[j - 1][i + 1] += quant * 1;
                        }
                    }
                }
            }
        }
    }
}
