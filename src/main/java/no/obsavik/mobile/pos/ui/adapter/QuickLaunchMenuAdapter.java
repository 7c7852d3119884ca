package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

/**
 * The cells of one quick-launch grid, in index order. A cell sells a product or opens its child
 * grid; products with a selected allergen are marked red.
 */
public class QuickLaunchMenuAdapter extends RecyclerView.Adapter<QuickLaunchMenuAdapter.QuickLaunchMenuCellViewHolder> {

    public interface OnCellClickListener {
        void onCellClick(QuickLaunchMenuCell cell);

        void onCellLongClick(QuickLaunchMenuCell cell);

        /**
         * The default does nothing, so listeners that don't page need not override it.
         */
        default void onTogglePage(boolean isLeft) {
        }
    }

    private final Context context;
    private final OnCellClickListener listener;
    private final boolean showPrices;
    private QuickLaunchMenuGrid grid;
    private QuickLaunchMenuCell parentCell;
    private List<QuickLaunchMenuCell> cells = new ArrayList<>();
    private List<String> allergenProducts = new ArrayList<>();

    public QuickLaunchMenuAdapter(Context context, OnCellClickListener listener) {
        this.context = context;
        this.listener = listener;
        // Read once, when the adapter is built. A later change to the parameter shows only in a
        // new adapter.
        showPrices = DbAPI.Parameters.getBoolean("SHOW_PRICE_IN_MENU", false);
    }

    public void setGrid(QuickLaunchMenuGrid grid, QuickLaunchMenuCell parentCell) {
        this.grid = grid;
        this.parentCell = parentCell;
        // Works on a copy of the grid's cells, so positions stay stable if the grid's list
        // changes. A null grid gives an empty list.
        cells = grid != null ? new ArrayList<>(grid.getCells()) : new ArrayList<>();
        // Allergen products are looked up again only here. A change in the selected allergens
        // shows only on the next setGrid.
        allergenProducts = DbAPI.getAllergensProducts(MainActivity.getInstance().getAllergens());
        notifyDataSetChanged();
    }

    public QuickLaunchMenuGrid getGrid() {
        return grid;
    }

    public QuickLaunchMenuCell getParentCell() {
        return parentCell;
    }

    public void setParentCell(QuickLaunchMenuCell parentCell) {
        // Does not notify, so no rows are rebound.
        this.parentCell = parentCell;
    }

    @Override
    public QuickLaunchMenuCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuickLaunchMenuCellViewHolder(LayoutInflater.from(context).inflate(R.layout.quick_launch_explorer_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(QuickLaunchMenuCellViewHolder holder, int position) {
        QuickLaunchMenuCell cell = cells.get(position);
        // Default colour is grey for a cell with a child grid (id > 0) and dark for the rest. A
        // non-empty colour on the cell overrides it. parseColor throws IllegalArgumentException on
        // a string it cannot parse.
        int color = Color.parseColor(cell.getChildGridId() > 0 ? "#969696" : "#313A49");
        if (!TextUtils.isEmpty(cell.getBackgroundColor())) {
            color = Color.parseColor(cell.getBackgroundColor());
        }
        holder.vCellBackground.setBackgroundColor(color);
        // A cell with an empty product id is never marked. Only the name strip turns red, and the
        // background keeps the cell colour.
        boolean allergen = !TextUtils.isEmpty(cell.getProductId()) && allergenProducts.contains(cell.getProductId());
        holder.tvCellName.setBackgroundColor(allergen ? Color.parseColor("#FF6666") : color);
        holder.tvCellName.setText(cell.getText());
        // The price shows only when the parameter is on and the cell has a price. Otherwise it is
        // hidden, so a recycled holder does not keep an old price.
        if (showPrices && cell.getPrice() != null) {
            holder.tvCellPrice.setText(cell.getPrice().toString());
            holder.tvCellPrice.setVisibility(View.VISIBLE);
        } else {
            holder.tvCellPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    class QuickLaunchMenuCellViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCellName;
        final TextView tvCellPrice;
        final View vCellBackground;

        QuickLaunchMenuCellViewHolder(View itemView) {
            super(itemView);
            tvCellName = itemView.findViewById(R.id.tvCellName);
            tvCellPrice = itemView.findViewById(R.id.tvCellPrice);
            vCellBackground = itemView.findViewById(R.id.vCellBackground);
            itemView.setOnClickListener(v -> {
                // NO_POSITION means the item was removed or the data changed before layout. Such a
                // click is ignored rather than indexing a stale position.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onCellClick(cells.get(getAdapterPosition()));
                }
            });
            itemView.setOnLongClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onCellLongClick(cells.get(getAdapterPosition()));
                }
                // The long click is always consumed, even when ignored, so no ordinary click
                // follows it.
                return true;
            });
        }
    }
}
