package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Lists only the cells of one grid that are marked as folders (FOLDER property "Y"), for an
 * explorer-style folder view.
 */
public class QuickLaunchMenuExplorerFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final OnCellClickListener listener;
    private QuickLaunchMenuGrid grid;
    private List<QuickLaunchMenuCell> cells = new ArrayList<>();

    public QuickLaunchMenuExplorerFolderAdapter(Context context, OnCellClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps only cells whose FOLDER property is "Y", in grid order. Cells with null props are
     * skipped, and a null grid gives an empty list.
     */
    public void setGrid(QuickLaunchMenuGrid grid) {
        this.grid = grid;
        cells = new ArrayList<>();
        if (grid != null) {
            for (QuickLaunchMenuCell cell : grid.getCells()) {
                if (cell.getProps() != null && "Y".equals(cell.getProps().get("FOLDER"))) {
                    cells.add(cell);
                }
            }
        }
        // Rebinds everything, because the filtered list is replaced as a whole.
        notifyDataSetChanged();
    }

    public QuickLaunchMenuGrid getGrid() {
        return grid;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QuickLaunchMenuGridViewHolder(LayoutInflater.from(context).inflate(R.layout.quick_launch_explorer_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        QuickLaunchMenuGridViewHolder holder = (QuickLaunchMenuGridViewHolder) viewHolder;
        QuickLaunchMenuCell cell = cells.get(position);
        // props is never null here, because setGrid keeps only cells that have props.
        String colour = cell.getProps().get("BACKGROUND_COLOR");
        // Falls back to grey when the folder has no colour. An unparseable colour string makes
        // parseColor throw.
        holder.vCellBackground.setBackgroundColor(Color.parseColor(colour != null ? colour : "#969696"));
        holder.tvCellName.setText(cell.getText());
        // Folder cells never show a price.
        holder.tvCellPrice.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return cells.size();
    }

    class QuickLaunchMenuGridViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.flRoot) View layout;
        @InjectView(R.id.tvCellName) TextView tvCellName;
        @InjectView(R.id.tvCellPrice) TextView tvCellPrice;
        @InjectView(R.id.vCellBackground) View vCellBackground;

        QuickLaunchMenuGridViewHolder(View itemView) {
            super(itemView);
            // Binds the @InjectView fields. The fields are null until this runs.
            ButterKnife.inject(this, itemView);
            itemView.setOnClickListener(v -> {
                // Ignores a click that arrives after the item left the adapter.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onCellClick(cells.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Distinct from QuickLaunchMenuAdapter.OnCellClickListener. It has no long click and no paging
     * callback.
     */
    public interface OnCellClickListener {
        void onCellClick(QuickLaunchMenuCell cell);
    }
}
