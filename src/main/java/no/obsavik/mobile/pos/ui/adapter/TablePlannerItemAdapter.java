/*
 * Lists tables in the planner dialog as rows showing number, hidden marker, party range and an
 * outlined shape, and lets each row be long-pressed to start a drag. getView fills a row through
 * its ViewHolder, then attaches a long-click listener that builds an off-screen preview sized by
 * the table's width and height times the planner's scale factor. The drag carries an AreaPlanItem
 * copied from the table, bundled with the preview view, as local state. setPlanner must be called
 * before any row is long-pressed, because the listener reads the planner's scale factor at that
 * moment.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.AreaPlanItem;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.data.TableShape;
import no.obsavik.mobile.pos.ui.adapter.utils.AreaPlanItemPassObject;
import no.obsavik.mobile.pos.ui.dialog.TablePlannerDialog;
import no.obsavik.mobile.pos.ui.widget.TableView;

public class TablePlannerItemAdapter extends ArrayAdapter<Table> {

    private final List<Table> tables = new ArrayList<>();

    private Context mContext = null;
    private TablePlannerDialog planner;

    public TablePlannerItemAdapter(Context context, List<Table> tables) {
        super(context, 0, tables);
        mContext = context;

        this.tables.addAll(tables);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a freshly inflated row gets a new ViewHolder; recycled rows reuse the one stored in
        // their tag, so the lookups by id happen once per row view.
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.table_planner_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.active = convertView.findViewById(R.id.item_active);
            viewHolder.name = convertView.findViewById(R.id.item_name);
            viewHolder.seats = convertView.findViewById(R.id.item_seats);
            viewHolder.hidden = convertView.findViewById(R.id.item_hidden);
            viewHolder.drawable = convertView.findViewById(R.id.item_table_type);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Table table = getItem(position);

        viewHolder.name.setText("Table - " + table.getNumber());
        if (table.isHidden()) {
            viewHolder.hidden.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hidden.setVisibility(View.GONE);
        }

        // A table with both party limits at zero shows no seat range, and INVISIBLE keeps the
        // label's space, unlike GONE; otherwise limits 2 and 6 show as "2-6".
        if (table.getMinParty() == 0 && table.getMaxParty() == 0) {
            viewHolder.seats.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.seats.setText(table.getMinParty() + "-" + table.getMaxParty());
            viewHolder.seats.setVisibility(View.VISIBLE);
        }

        // The row draws the shape as a black 4 px outline with a clear fill.
        GradientDrawable backgroundShape = getDrawable(table);
        backgroundShape.setColor(Color.TRANSPARENT);
        backgroundShape.setStroke(4, Color.BLACK);
        viewHolder.drawable.setBackground(backgroundShape);

        // Now we create the dragable shape
        convertView.setOnLongClickListener(v -> {
            // The listener is replaced on every bind, so a recycled row always drags the table it
            // currently shows. The preview is a root frame with 10 px padding on each side holding
            // an image of the table's shape.
            FrameLayout drag_drop_item_root = new FrameLayout(mContext);
            FrameLayout.LayoutParams lp_root = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            drag_drop_item_root.setLayoutParams(lp_root);
            drag_drop_item_root.setPadding(10, 10, 10, 10);

            View drag_drop_item = new ImageView(mContext);

            GradientDrawable backgroundShapeDrag = getDrawable(table);
            backgroundShapeDrag.setColor(Color.TRANSPARENT);
            backgroundShapeDrag.setStroke(4, Color.BLACK);
            drag_drop_item.setBackground(backgroundShapeDrag);

            // Tables without a size get a default one
            if (table.getWidth() == 0) {
                // The default is written back into the Table itself, so later drags and the
                // AreaPlanItem built below see 200 rather than zero.
                table.setWidth(200);
            }
            if (table.getHeight() == 0) {
                table.setHeight(200);
            }
            int initialWidth = table.getWidth();
            int initialHeight = table.getHeight();


            FrameLayout.LayoutParams lp_drag_drop_item = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Preview size is the table size times the planner's scale factor, truncated by the
            // int cast: 200 at a factor of 0.75 gives 150, and 150 at 0.75 gives 112.
            float scF = planner.scaleFactor;
            lp_drag_drop_item.width = (int) (initialWidth * scF);
            lp_drag_drop_item.height = (int) (initialHeight * scF);
            drag_drop_item.setLayoutParams(lp_drag_drop_item);

            drag_drop_item_root.addView(drag_drop_item);

            // The preview is never attached to a window, so it is measured with no size limit and
            // laid out by hand; the shadow builder draws it at these measured bounds. With a 150
            // px image the root measures 170 px, adding the 10 px padding on each side.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            drag_drop_item_root.measure(widthSpec, heightSpec);
            drag_drop_item_root.layout(0, 0, drag_drop_item_root.getMeasuredWidth(), drag_drop_item_root.getMeasuredHeight());
            drag_drop_item_root.setBackgroundResource(R.drawable.border_dashed);

            if (drag_drop_item_root.getMeasuredWidth() > 0 &&
                    drag_drop_item_root.getMeasuredHeight() > 0) {

                // The item keeps the table's own unscaled width and height, while the scaled size
                // lives only on the preview view.
                AreaPlanItem item = new AreaPlanItem();
                item.setTable(table);
                item.setShape(table.getShape());
                item.setWidth(table.getWidth());
                item.setHeight(table.getHeight());
                item.setMinParty(table.getMinParty());
                item.setMaxParty(table.getMaxParty());
                item.setBorderType(TableView.BorderType.SOLID.ordinal());
                item.setBorderColor(Utilities.getColor(Color.BLACK));

                AreaPlanItemPassObject areaPlanItemPassObject = new AreaPlanItemPassObject(drag_drop_item, item);

                View.DragShadowBuilder area_item_builder = new View.DragShadowBuilder(drag_drop_item_root);
                // The clip data is empty; the drop side gets the table through the local-state
                // object passed to startDrag.
                ClipData data = ClipData.newPlainText("", "");
                v.startDrag(data, area_item_builder, areaPlanItemPassObject, 0);
            }
            // Returning true consumes the long press even when no drag is started.
            return true;
        });

        return convertView;
    }

    /**
     * Maps the table's shape code to the circle, square or rectangle drawable; a shape outside
     * these three leaves the result null.
     */
    private GradientDrawable getDrawable(final Table table) {
        GradientDrawable backgroundShape = null;
        TableShape tableShape = TableShape.from(table.getShape());
        switch (tableShape) {
            case CIRCLE:
                backgroundShape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.table_circle);
                break;
            case SQUARE:
                backgroundShape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.table_square);
                break;
            case RECTANGLE:
                backgroundShape = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.table_rectangle);
                break;
        }
        return backgroundShape;
    }

    private class ViewHolder {
        private ImageView active;
        private TextView name;
        private TextView seats;
        private ImageView hidden;
        private ImageView drawable;
    }

    public void setPlanner(TablePlannerDialog planner) {
        this.planner = planner;
    }

}
