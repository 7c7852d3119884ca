/*
 * Shows the available table types as tiles, each labelled with its party range and drawn as the
 * type's circle, square or rectangle at the type's own width and height. getView binds a tile
 * through its ViewHolder and, when a listener was supplied, routes taps and long presses on the
 * image to it together with that tile's TableType.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.TableShape;
import no.obsavik.mobile.pos.data.TableType;

public class TableTypeAdapter extends ArrayAdapter<TableType> {

    private final Set<TableType> tableTypes = new HashSet<>();

    private Context mContext;
    private TableTypeAdapterListener listener;

    /**
     * A null listener leaves every tile without click handling.
     */
    public TableTypeAdapter(Context context, List<TableType> tableTypes, TableTypeAdapterListener listener) {
        super(context, 0, tableTypes);
        mContext = context;
        this.listener = listener;

        this.tableTypes.addAll(tableTypes);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.table_planner_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.text = convertView.findViewById(R.id.item_number);
            viewHolder.image = convertView.findViewById(R.id.item_image);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TableType tableType = getItem(position);

        // Party limits 2 and 4 show as "2-4".
        viewHolder.text.setText(tableType.getMinParty() + "-" + tableType.getMaxParty());

        GradientDrawable backgroundShape = null;
        TableShape tableShape = TableShape.from(tableType.getShape());
        // A shape outside these three leaves the background null.
        switch (tableShape) {
            case CIRCLE:
                backgroundShape = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.table_circle);
                break;
            case SQUARE:
                backgroundShape = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.table_square);
                break;
            case RECTANGLE:
                backgroundShape = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.table_rectangle);
                break;
        }
        viewHolder.image.setBackground(backgroundShape);
        viewHolder.image.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width and height are applied unscaled as pixel sizes on the image's existing layout
        // params, and FIT_XY stretches the content to that box.
        ViewGroup.LayoutParams lp = viewHolder.image.getLayoutParams();
        lp.width = tableType.getWidth();
        lp.height = tableType.getHeight();
        viewHolder.image.setLayoutParams(lp);


        // The lambdas capture this position's TableType and are set on every bind, so a recycled
        // tile never reports the type it showed before; the listener's long-click result decides
        // whether the press is consumed.
        if (listener != null) {
            viewHolder.image.setOnClickListener(view -> listener.onTableTypeClickListener(tableType));

            viewHolder.image.setOnLongClickListener(view -> listener.onTableTypeLongClickListener(view, tableType));
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView text;
        private ImageView image;
    }


    /**
     * Callbacks for tile taps and long presses; returning true from the long-press callback marks
     * the event handled.
     */
    public interface TableTypeAdapterListener {
        void onTableTypeClickListener(final TableType tableType);

        boolean onTableTypeLongClickListener(final View view, final TableType tableType);
    }
}
