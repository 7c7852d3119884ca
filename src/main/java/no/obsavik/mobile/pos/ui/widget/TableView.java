/*
 * Renders one table of a floor plan from its AreaPlanItem. The inflated layout supplies an image,
 * a number label and an amount bubble, and updateTable styles them from the item's shape, colours,
 * border type and open-order data. After the children are drawn, dispatchDraw adds one seat
 * rectangle per unit of the table's maximum party size around the image, placed according to the
 * shape. Image and seat sizes are all multiplied by the public scaleFactor, which TablePlannerView
 * also reads for its grid and snapping. updateTable must run again after the item or scaleFactor
 * changes, or the image size will not follow.
 */
package no.obsavik.mobile.pos.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daasuu.bl.BubbleLayout;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.AreaPlanItem;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.data.TableShape;

import org.apache.commons.lang3.StringUtils;

public class TableView extends FrameLayout {

    public enum BorderType {
        NONE, SOLID, DASHED
    }

    /**
     * This factor is read directly by TablePlannerView. A new value resizes the image only on the
     * next updateTable, and it resizes the seats on the next draw.
     */
    public float scaleFactor = 1.0F;

    private Context context;
    private AreaPlanItem item;
    private TextView tableAmount;
    private BubbleLayout tableAmountHolder;
    private ImageView tableImage;
    private TextView tableNumber;
    private Paint seatPaint;

    public TableView(Context context, AreaPlanItem table) {
        super(context);
        this.context = context;
        this.item = table;
        init();
    }

    private void init() {
        View.inflate(context, R.layout.table_planner_item, this);
        setWillNotDraw(false);
        bringToFront();

        tableImage = findViewById(R.id.item_image);
        tableNumber = findViewById(R.id.item_number);
        tableAmountHolder = findViewById(R.id.item_amount_holder);
        tableAmount = findViewById(R.id.item_amount);
        seatPaint = new Paint();
        seatPaint.setColor(0xFF000000);
        seatPaint.setStyle(Paint.Style.FILL);
        // updateTable must come after the findViewById calls above, because it writes into those
        // views.
        updateTable();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The seats are drawn after the children, so they paint over the inflated table image.
        super.dispatchDraw(canvas);
        drawSeats(canvas);
    }

    public void updateTable() {
        Table table = item.getTable();

        TableShape shape = TableShape.from(table.getShape());
        GradientDrawable drawable = null;
        switch (shape) {
            case CIRCLE :
                // mutate() gives this view its own drawable state, so the colour and stroke
                // changes below do not alter other drawables loaded from the same resource.
                drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.table_circle).mutate();
                break;
            case SQUARE :
                drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.table_square).mutate();
                break;
            case RECTANGLE :
                drawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.table_rectangle).mutate();
                break;
            default: break;
        }

        // Color.parseColor reads the stored colour string. A blank fill gives a transparent table
        // with a 4-pixel black outline.
        if (StringUtils.isNotBlank(item.getFillColor())) {
           drawable.setColor(Color.parseColor(item.getFillColor()));
        }
        else {
            drawable.setColor(0);
            drawable.setStroke(4, 0xFF000000);
        }

        // The border type is compared with BorderType ordinals. A value of 0 (NONE) keeps whatever
        // stroke was set above. A value of 2 (DASHED) gives 10-pixel dashes with 10-pixel gaps.
        // Any other positive value gives a solid border. In both cases the stroke replaces the
        // black outline set for a blank fill, and it defaults to black when the border colour is
        // blank.
        if (item.getBorderType() > 0) {
            final int border = StringUtils.isNotBlank(item.getBorderColor()) ? Color.parseColor(item.getBorderColor()) : 0xFF000000;
            if (item.getBorderType() == BorderType.DASHED.ordinal()) {
                drawable.setStroke(4, border, 10, 10); // Set dashed border
            } else {
                drawable.setStroke(4, border);
            }
        }
        tableNumber.setText(String.valueOf(table.getNumber()));
        tableImage.setBackground(drawable);
        tableImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // The amount bubble is hidden first and only shown again for open orders with an amount.
        tableAmountHolder.setVisibility(GONE);
        if (table.getOrders() > 0) {
            table.getOpenedDate();
            if (table.getAmount() != 0) {
                tableAmountHolder.setVisibility(VISIBLE);
                tableAmount.setText(Utilities.formatCurrency(Decimal.make(table.getAmount()).toDouble()));
            }
        }

        // The model size is scaled here. For example, an 80 by 80 item at scaleFactor 1.5 gives a
        // 120 by 120 image.
        ViewGroup.LayoutParams params = tableImage.getLayoutParams();
        params.width = (int)(item.getWidth() * scaleFactor);
        params.height = (int)(item.getHeight() * scaleFactor);
        tableImage.setLayoutParams(params);
        requestLayout();
        invalidate();
    }

    private void drawSeats(Canvas canvas) {
        // Nothing is drawn before layout has given this view a size, or when the maximum party is
        // 0. That second check also keeps the per-seat divisions below from dividing by zero.
        if (getWidth() == 0 || getHeight() == 0) return;
        if (item.getTable().getMaxParty() == 0) return;
        // A seat is a 60 by 10 bar, and it sits 2 units outside the image edge, all scaled. At
        // scaleFactor 2 that is 120 by 20 with a 4-pixel gap.
        float seatWidth = 60.0f * scaleFactor;
        float seatHeight = 10.0f * scaleFactor;
        float offset = 2.0f * scaleFactor; // Distance from the image border

        // Seat positions are measured from the centre of this whole view, not from the image's own
        // bounds.
        float containerCenterX = getWidth() / 2.0f;
        float containerCenterY = getHeight() / 2.0f;

        TableShape shape = TableShape.from(item.getTable().getShape());
        switch (shape) {
            case CIRCLE:
                drawCircularSeats(canvas, containerCenterX, containerCenterY, seatWidth, seatHeight, offset);
                break;
            case SQUARE:
                drawSquareSeats(canvas, containerCenterX, containerCenterY, seatWidth, seatHeight, offset);
                break;
            case RECTANGLE:
                drawRectangleSeats(canvas, containerCenterX, containerCenterY, seatWidth, seatHeight, offset);
                break;
            default:
                break;
        }
    }

    private void drawCircularSeats(Canvas canvas, float centerX, float centerY, float seatWidth, float seatHeight, float offset) {
        int maxParty = item.getTable().getMaxParty();

        float imageRadius = tableImage.getWidth() / 2.0f;
        float radius = imageRadius + offset; // Ensure seats align with the circular border
        for (int i = 0; i < maxParty; i++) {
            // The seats are spaced evenly from the positive x axis. Screen y grows downward, so
            // with 4 seats the angles 0, 90, 180 and 270 degrees put the seats at right, bottom,
            // left and top.
            double angle = 2 * Math.PI * i / maxParty;
            float seatX = centerX + (float) (radius * Math.cos(angle));
            float seatY = centerY + (float) (radius * Math.sin(angle));

            // save and restore keep each seat's rotation from carrying over into the next seat and
            // into later drawing.
            canvas.save();
            // Adding 90 degrees turns each bar so that its long side runs along the circle instead
            // of pointing out from it.
            float rotationAngle = (float) Math.toDegrees(angle) + 90;
            canvas.rotate(rotationAngle, seatX, seatY);

            RectF seatRect = new RectF(seatX - seatWidth / 2, seatY - seatHeight / 2, seatX + seatWidth / 2, seatY + seatHeight / 2);
            canvas.drawRect(seatRect, seatPaint);
            canvas.restore();
        }
    }

    private void drawSquareSeats(Canvas canvas, float centerX, float centerY, float seatWidth, float seatHeight, float offset) {
        int maxParty = item.getTable().getMaxParty();

        float offsetSize = tableImage.getWidth() + (offset * 2); // Account for offset
        // Seats are split over the four sides, and any remainder goes to the first sides in the
        // order top, right, bottom, left. With 6 seats that gives 2, 2, 1 and 1.
        int seatsPerSide = maxParty / 4;
        int remainderSeats = maxParty % 4;

        for (int side = 0; side < 4; side++) {
            int seatsOnSide = seatsPerSide + (side < remainderSeats ? 1 : 0);

            for (int j = 0; j < seatsOnSide; j++) {
                float seatX = 0;
                float seatY = 0;

                switch (side) {
                    case 0: // Top edge
                        // Each side is cut into seatsOnSide equal slots, and each seat goes at the
                        // centre of its slot (j + 0.5). For example, a 100-wide side with 2 seats
                        // puts them 25 left and 25 right of the centre.
                        seatX = centerX - (offsetSize / 2) + (offsetSize / seatsOnSide) * (j + 0.5f);
                        seatY = centerY - (offsetSize / 2);
                        break;
                    case 1: // Right edge
                        seatX = centerX + (offsetSize / 2);
                        seatY = centerY - (offsetSize / 2) + (offsetSize / seatsOnSide) * (j + 0.5f);
                        break;
                    case 2: // Bottom edge
                        seatX = centerX - (offsetSize / 2) + (offsetSize / seatsOnSide) * (j + 0.5f);
                        seatY = centerY + (offsetSize / 2);
                        break;
                    case 3: // Left edge
                        seatX = centerX - (offsetSize / 2);
                        seatY = centerY - (offsetSize / 2) + (offsetSize / seatsOnSide) * (j + 0.5f);
                        break;
                }

                canvas.save();
                float rotationAngle = 0;
                // The turn follows the side, so each bar lies along its edge: the right and left
                // bars stand vertical, and the top and bottom bars stay horizontal.
                switch (side) {
                    case 0: rotationAngle = 0; break;
                    case 1: rotationAngle = 90; break;
                    case 2: rotationAngle = 180; break;
                    case 3: rotationAngle = 270; break;
                }
                canvas.rotate(rotationAngle, seatX, seatY);
                RectF seatRect = new RectF(seatX - seatWidth / 2, seatY - seatHeight / 2, seatX + seatWidth / 2, seatY + seatHeight / 2);
                canvas.drawRect(seatRect, seatPaint);
                canvas.restore();
            }
        }
    }

    private void drawRectangleSeats(Canvas canvas, float centerX, float centerY, float seatWidth, float seatHeight, float offset) {
        int maxParty = item.getTable().getMaxParty();

        float offsetWidth = tableImage.getWidth() + (offset * 2);  // Account for offset
        float offsetHeight = tableImage.getHeight() + (offset * 2);
        // Despite the name, seatsOnBottom holds only the odd remainder, 0 or 1. The top side gets
        // half the seats plus that remainder, and the bottom side gets half. For example, 5 seats
        // gives 3 on top and 2 below, and 1 seat gives 1 on top and none below.
        int seatsOnTop = maxParty / 2;
        int seatsOnBottom = maxParty % 2;

        for (int side = 0; side < 2; side++) {
            int seatsOnSide = seatsOnTop + (side < seatsOnBottom ? 1 : 0);

            for (int j = 0; j < seatsOnSide; j++) {
                float seatX = 0;
                float seatY = 0;

                switch (side) {
                    case 0: // Top edge
                        // Seats are spread only along the long horizontal edges, using the image
                        // width for spacing and the image height for the top and bottom offsets.
                        // No seats are placed on the short ends.
                        seatX = centerX - (offsetWidth / 2) + (offsetWidth / seatsOnSide) * (j + 0.5f);
                        seatY = centerY - (offsetHeight / 2);
                        break;
                    case 1: // Bottom edge
                        seatX = centerX - (offsetWidth / 2) + (offsetWidth / seatsOnSide) * (j + 0.5f);
                        seatY = centerY + (offsetHeight / 2);
                        break;
                }

                canvas.save();
                float rotationAngle = 0;
                if (side == 1) rotationAngle = 180;
                canvas.rotate(rotationAngle, seatX, seatY);
                RectF seatRect = new RectF(seatX - seatWidth / 2, seatY - seatHeight / 2, seatX + seatWidth / 2, seatY + seatHeight / 2);
                canvas.drawRect(seatRect, seatPaint);
                canvas.restore();
            }
        }
    }

    /**
     * This returns the same model object that TablePlannerView.snapToGrid writes the snapped
     * position into.
     */
    public AreaPlanItem getItem() {
        return item;
    }
}
