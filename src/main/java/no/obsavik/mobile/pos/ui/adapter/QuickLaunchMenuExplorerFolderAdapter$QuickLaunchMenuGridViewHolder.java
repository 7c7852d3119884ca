package no.obsavik.mobile.pos.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.InjectView;

import no.obsavik.mobile.pos.R;

/**
 * Holds the four views filled in by its ViewInjector. Its constructor passes null to super, which
 * RecyclerView.ViewHolder rejects.
 */
class QuickLaunchMenuExplorerFolderAdapter$QuickLaunchMenuGridViewHolder extends RecyclerView.ViewHolder {
  @InjectView(R.id.flRoot) View layout;
  @InjectView(R.id.tvCellName) TextView tvCellName;
  @InjectView(R.id.tvCellPrice) TextView tvCellPrice;
  @InjectView(R.id.vCellBackground) View vCellBackground;

  protected QuickLaunchMenuExplorerFolderAdapter$QuickLaunchMenuGridViewHolder() {
    super(null);
  }
}
