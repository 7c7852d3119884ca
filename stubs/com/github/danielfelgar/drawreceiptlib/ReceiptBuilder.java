// Stand-in for drawreceiptlib (com.github.danielfelgar.drawreceiptlib, served only by JitPack):
// collects texts, lines and spaces with their style and draws them into a receipt bitmap of the
// given width. A text added with newLine false shares its row with the next text.
package com.github.danielfelgar.drawreceiptlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class ReceiptBuilder {

    private static class Item {
        String text;
        boolean newLine;
        boolean line;
        int blank;
        float textSize;
        int color;
        Paint.Align align;
    }

    private final int width;
    private final List<Item> items = new ArrayList<>();
    private int marginLeft;
    private int marginTop;
    private int color = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private float textSize = 16;
    private Paint.Align align = Paint.Align.LEFT;

    public ReceiptBuilder(int width) {
        this.width = width;
    }

    public ReceiptBuilder setMargin(int left, int top) {
        this.marginLeft = left;
        this.marginTop = top;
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
        Item item = style(new Item());
        item.text = text;
        item.newLine = newLine;
        items.add(item);
        return this;
    }

    public ReceiptBuilder addParagraph() {
        return addBlankSpace((int) textSize);
    }

    public ReceiptBuilder addBlankSpace(int height) {
        Item item = style(new Item());
        item.blank = height;
        item.newLine = true;
        items.add(item);
        return this;
    }

    public ReceiptBuilder addLine() {
        Item item = style(new Item());
        item.line = true;
        item.newLine = true;
        items.add(item);
        return this;
    }

    private Item style(Item item) {
        item.textSize = textSize;
        item.color = color;
        item.align = align;
        return item;
    }

    private int height() {
        int height = marginTop * 2;
        float rowHeight = 0;
        for (Item item : items) {
            rowHeight = Math.max(rowHeight, item.text != null ? item.textSize * 1.2f : item.line ? 4 : item.blank);
            if (item.newLine) {
                height += (int) rowHeight;
                rowHeight = 0;
            }
        }
        return height + (int) rowHeight;
    }

    public Bitmap build() {
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float y = marginTop;
        float rowHeight = 0;
        for (Item item : items) {
            paint.setColor(item.color);
            paint.setTextSize(item.textSize);
            paint.setTextAlign(item.align);
            if (item.text != null) {
                float x = item.align == Paint.Align.LEFT ? marginLeft : item.align == Paint.Align.RIGHT ? width - marginLeft : width / 2f;
                canvas.drawText(item.text, x, y + item.textSize, paint);
                rowHeight = Math.max(rowHeight, item.textSize * 1.2f);
            } else if (item.line) {
                canvas.drawLine(marginLeft, y + 2, width - marginLeft, y + 2, paint);
                rowHeight = Math.max(rowHeight, 4);
            } else {
                rowHeight = Math.max(rowHeight, item.blank);
            }
            if (item.newLine) {
                y += rowHeight;
                rowHeight = 0;
            }
        }
        return bitmap;
    }
}
