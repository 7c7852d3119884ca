/*
 * Feeds a RecyclerView with the cells of one quick-launch menu grid that lead to a child grid,
 * shown as colored tiles with their text. setGrid filters the grid's cells into the cells list,
 * refreshes the allergen product list and notifies the view; binding reads that same list by
 * position, and the holder's click handler reads it again at tap time to hand the cell to
 * OnCellClickListener. The price-display flag is read once from the parameter store when the
 * adapter is built.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class QuickLaunchMenuExplorerGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private QuickLaunchMenuGrid grid;
    /**
     * Starts empty so getItemCount is zero before any grid is set; a null grid passed to setGrid
     * leaves the earlier list in place.
     */
    private List<QuickLaunchMenuCell> cells = new ArrayList<>();
    @Nullable
    private QuickLaunchMenuCell parentCell = null;
    private final OnCellClickListener listener;
    private List<String> allergenProducts = new ArrayList<>();
    private final boolean showPrices;

    public QuickLaunchMenuExplorerGroupAdapter(final Context context, final OnCellClickListener listener) {
        this(context, null, listener);
    }

    public QuickLaunchMenuExplorerGroupAdapter(final Context context, @Nullable final QuickLaunchMenuGrid grid, final OnCellClickListener listener) {
        this.context = context;
        this.listener = listener;

        if (grid != null) {
            this.setGrid(grid, null);
        }

        // Read once here, so a later change to SHOW_PRICE_IN_MENU takes effect only in a new
        // adapter.
        showPrices = DbAPI.Parameters.getBoolean("SHOW_PRICE_IN_MENU", false);
    }

    public void setGrid(final QuickLaunchMenuGrid grid, @Nullable final QuickLaunchMenuCell parentCell) {
        this.parentCell = parentCell;
        this.grid = grid;

        if (this.grid != null) {
            this.cells = new ArrayList<>();

            // Only cells that open a child grid and are not folders are listed
            for (final QuickLaunchMenuCell cell : grid.getCells()) {
                final boolean isFolder;

                // A cell counts as a folder only when its FOLDER prop is exactly "Y"; "N", any
                // other value or no prop at all lets it through. For example a cell with child
                // grid id 7 and FOLDER "N" is listed, while a cell with child grid id 0 is dropped
                // whatever its props.
                if (cell.getProps() != null && cell.getProps().containsKey("FOLDER"))
                    isFolder = "Y".equals(cell.getProps().get("FOLDER"));
                else
                    isFolder = false;

                if (cell.getChildGridId() > 0 && !isFolder) {
                    this.cells.add(cell);
                }
            }
        }

        // Needs the MainActivity instance to exist, as it supplies the current allergen selection.
        allergenProducts = DbAPI.getAllergensProducts(MainActivity.getInstance().getAllergens());

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_launch_explorer_group, parent, false);
        return new QuickLaunchMenuGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindGrid((QuickLaunchMenuGridViewHolder) viewHolder, position);
    }

    private void bindGrid(final QuickLaunchMenuGridViewHolder viewHolder, final int position) {
        // Guards against a position beyond the list, in which case the holder keeps whatever it
        // showed before.
        if (cells != null && cells.size() > position) {
            final QuickLaunchMenuCell cell = cells.get(position);

            if (cell.getProps() != null && cell.getProps().containsKey("BACKGROUND_COLOR")) {
                final String colour = cell.getProps().get("BACKGROUND_COLOR");
                // Color.parseColor throws IllegalArgumentException for text it can't parse, such
                // as a color without the leading #.
                int color = Color.parseColor(colour);
                viewHolder.vCellBackground.setBackgroundColor(color);
            } else
                viewHolder.vCellBackground.setBackgroundColor(Color.parseColor("#191A25"));

            viewHolder.tvCellName.setText(cell.getText());
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    public QuickLaunchMenuGrid getGrid() {
        return grid;
    }

    public void setParentCell(QuickLaunchMenuCell parentCell) {
        this.parentCell = parentCell;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView only reuses a holder for the same
        // position it was made for.
        return position;
    }

    class QuickLaunchMenuGridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout flRoot;

        TextView tvCellName;

        View vCellBackground;

        public QuickLaunchMenuGridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // Reads the position at click time; getAdapterPosition returns NO_POSITION (-1) while
            // a change is pending, and such taps are ignored.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onCellClick(cells.get(getAdapterPosition()));
                }
            });
        }
    }

    public interface OnCellClickListener {
        void onCellClick(QuickLaunchMenuCell cell);
    }
}
