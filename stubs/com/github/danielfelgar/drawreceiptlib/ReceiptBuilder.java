// Stand-in for danielfelgar's drawreceiptlib ReceiptBuilder (JitPack only): lays out text lines,
// separator lines and blank space in a fixed width and draws them into a bitmap.
package com.github.danielfelgar.drawreceiptlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class ReceiptBuilder {

    private interface Item {
        int height();

        void draw(Canvas canvas, int top);
    }

    private final int width;
    private final List<Item> items = new ArrayList<>();
    private int marginLeft;
    private int marginTop;
    private int color;
    private int backgroundColor;
    private float textSize = 12;
    private Paint.Align align = Paint.Align.LEFT;
    /** The line in progress, ended by addText(text) or addText(text, true). */
    private final List<Paint> lineStyles = new ArrayList<>();
    private final List<String> lineTexts = new ArrayList<>();

    public ReceiptBuilder(int width) {
        this.width = width;
    }

    public ReceiptBuilder setMargin(int left, int top) {
        marginLeft = left;
        marginTop = top;
        return this;
    }

    public ReceiptBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public ReceiptBuilder setBackgroudColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ReceiptBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ReceiptBuilder setAlign(Paint.Align align) {
        this.align = align;
        return this;
    }

    public ReceiptBuilder addText(String text) {
        return addText(text, true);
    }

    public ReceiptBuilder addText(String text, boolean newLine) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(align);
        lineStyles.add(paint);
        lineTexts.add(text);
        if (newLine) {
            endLine();
        }
        return this;
    }

    private void endLine() {
        final List<Paint> styles = new ArrayList<>(lineStyles);
        final List<String> texts = new ArrayList<>(lineTexts);
        lineStyles.clear();
        lineTexts.clear();
        float size = 0;
        for (Paint paint : styles) {
            size = Math.max(size, paint.getTextSize());
        }
        final int lineHeight = (int) Math.ceil(size * 1.2f);
        items.add(new Item() {
            @Override
            public int height() {
                return lineHeight;
            }

            @Override
            public void draw(Canvas canvas, int top) {
                for (int i = 0; i < texts.size(); i++) {
                    Paint paint = styles.get(i);
                    float x;
                    if (paint.getTextAlign() == Paint.Align.CENTER) {
                        x = width / 2f;
                    } else if (paint.getTextAlign() == Paint.Align.RIGHT) {
                        x = width - marginLeft;
                    } else {
                        x = marginLeft;
                    }
                    canvas.drawText(texts.get(i), x, top + paint.getTextSize(), paint);
                }
            }
        });
    }

    public ReceiptBuilder addParagraph() {
        return addBlankSpace((int) textSize);
    }

    public ReceiptBuilder addBlankSpace(final int height) {
        if (!lineTexts.isEmpty()) {
            endLine();
        }
        items.add(new Item() {
            @Override
            public int height() {
                return height;
            }

            @Override
            public void draw(Canvas canvas, int top) {
            }
        });
        return this;
    }

    public ReceiptBuilder addLine() {
        if (!lineTexts.isEmpty()) {
            endLine();
        }
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(2);
        items.add(new Item() {
            @Override
            public int height() {
                return 6;
            }

            @Override
            public void draw(Canvas canvas, int top) {
                canvas.drawLine(marginLeft, top + 3, width - marginLeft, top + 3, paint);
            }
        });
        return this;
    }

    public Bitmap build() {
        if (!lineTexts.isEmpty()) {
            endLine();
        }
        int height = marginTop * 2;
        for (Item item : items) {
            height += item.height();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        int top = marginTop;
        for (Item item : items) {
            item.draw(canvas, top);
            top += item.height();
        }
        return bitmap;
    }
}
