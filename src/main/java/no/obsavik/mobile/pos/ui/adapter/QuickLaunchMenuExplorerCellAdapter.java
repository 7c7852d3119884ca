/*
 * Shows the cells of a quick-launch menu grid as colored tiles and passes taps and long presses to
 * OnCellClickListener. setGrid picks which cells to show, reloads the product ids tied to the
 * allergens currently selected in MainActivity, and redraws the list. Binding then colors each
 * tile from its child grid, its BACKGROUND_COLOR property and that allergen list, and shows a
 * price only when the SHOW_PRICE_IN_MENU parameter is true.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class QuickLaunchMenuExplorerCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;

    private QuickLaunchMenuGrid grid;
    private List<QuickLaunchMenuCell> cells = new ArrayList<>();
    private QuickLaunchMenuCell parentCell = null;
    private final OnCellClickListener listener;
    /**
     * Product ids whose tile name is painted red; replaced on each setGrid call.
     */
    private List<String> allergenProducts = new ArrayList<>();

    // Whether prices are shown in the menu cells
    private final boolean showPrices;

    public QuickLaunchMenuExplorerCellAdapter(Context context, QuickLaunchMenuGrid grid, OnCellClickListener listener) {
        this.context = context;
        this.listener = listener;

        // A null grid skips setGrid, so cells stay empty and the allergen list is not loaded until
        // setGrid is called.
        if (grid != null) {
            setGrid(grid, null);
        }

        // Load showPrice parameter from database
        showPrices = DbAPI.Parameters.getBoolean("SHOW_PRICE_IN_MENU", false);
    }

    public QuickLaunchMenuExplorerCellAdapter(Context context, OnCellClickListener listener) {
        this(context, null, listener);
    }

    public void setGrid(QuickLaunchMenuGrid grid, QuickLaunchMenuCell parentCell) {
        this.parentCell = parentCell;
        this.grid = grid;

        // A null grid leaves the previous cells in place, but the allergen list is still reloaded
        // and the view redrawn.
        if (grid != null) {
            cells = new ArrayList<>();

            // At top level only leaf cells (child grid id 0) and cells with FOLDER set to Y are
            // kept: a cell with child grid 5 and no props is dropped, while the same cell with
            // FOLDER Y stays. Under a parent cell every cell of the grid is listed.
            if (parentCell == null) {
                for (QuickLaunchMenuCell c : grid.getCells()) {

                    boolean isProps = false;
                    if (c.getProps() != null) {
                        isProps = c.getProps().containsKey("FOLDER") ? "Y".equals(c.getProps().get("FOLDER")) : false;
                    }

                    if (c.getChildGridId() == 0 || isProps) {
                        cells.add(c);
                    }
                }
            } else {
                for (QuickLaunchMenuCell c : grid.getCells()) {
                    cells.add(c);
                }
            }
        }

        allergenProducts = DbAPI.getAllergensProducts(MainActivity.getInstance().getAllergens());

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.quick_launch_explorer_cell, parent, false);
        return new QuickLaunchMenuGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGrid((QuickLaunchMenuGridViewHolder) holder, position);
    }

    private void bindGrid(QuickLaunchMenuGridViewHolder holder, int position) {
        if (cells != null) {
            if (cells.size() > position) {
                QuickLaunchMenuCell cell = cells.get(position);

                // Tiles default to dark slate and cells that open a child grid turn grey; this
                // color fills the background view unless BACKGROUND_COLOR overrides it, and the
                // name strip unless the product has allergens.
                int c = Color.parseColor("#313A49");

                if (cell.getChildGridId() > 0) c = Color.parseColor("#969696");

                if (cell.getProps() != null) {
                    if (cell.getProps().containsKey("BACKGROUND_COLOR")) {
                        String cl = cell.getProps().get("BACKGROUND_COLOR");
                        // Color.parseColor throws IllegalArgumentException for a color string it
                        // does not recognise.
                        holder.vCellBackground.setBackgroundColor(Color.parseColor(cl));
                    } else {
                        holder.vCellBackground.setBackgroundColor(c);
                    }
                } else {
                    holder.vCellBackground.setBackgroundColor(c);
                }

                // CHECK: If the product has allergens
                if (!TextUtils.isEmpty(cell.getProductId()) && allergenProducts.contains(cell.getProductId())) {
                    c = Color.parseColor("#FF6666");
                    holder.tvCellName.setBackgroundColor(c);
                } else {
                    holder.tvCellName.setBackgroundColor(c);
                }

                holder.tvCellName.setText(cell.getText());
                // Show price if showPrices is true
                if (showPrices && cell.getPrice() != null) {
                    holder.tvCellPrice.setText(cell.getPrice().toString());
                    holder.tvCellPrice.setVisibility(View.VISIBLE);
                } else {
                    holder.tvCellPrice.setText("");
                    holder.tvCellPrice.setVisibility(View.GONE);
                }
            }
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
        // Returning the position makes each position its own view type, so a holder is only reused
        // for that same position; onCreateViewHolder ignores the type.
        return position;
    }

    /**
     * Not static, so its click handlers can read the adapter's cells and listener; the listener is
     * called without a null check, so taps need a non-null one.
     */
    class QuickLaunchMenuGridViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.flRoot)
        View layout;
        @InjectView(R.id.tvCellName)
        TextView tvCellName;
        @InjectView(R.id.tvCellPrice)
        TextView tvCellPrice;
        @InjectView(R.id.vCellBackground)
        View vCellBackground;

        public QuickLaunchMenuGridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);

            // getAdapterPosition returns NO_POSITION (-1) during layout changes; such taps are
            // ignored.
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onCellClick(cells.get(position));
                }
            });
            itemView.setOnLongClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onCellLongClick(cells.get(position));
                }
                // Returning true consumes the long press, so the normal click does not also fire.
                return true;
            });
        }
    }

    public interface OnCellClickListener {
        void onCellClick(QuickLaunchMenuCell cell);

        void onCellLongClick(QuickLaunchMenuCell cell);
    }
}
