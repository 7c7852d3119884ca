/*
 * Looks up the root, name, price and background views of a QuickLaunchMenuExplorerFolderAdapter
 * holder by id and assigns them to its fields, then clears them on reset.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class QuickLaunchMenuExplorerFolderAdapter$QuickLaunchMenuGridViewHolder$$ViewInjector<T extends QuickLaunchMenuExplorerFolderAdapter.QuickLaunchMenuGridViewHolder> implements ButterKnife.Injector<T> {
  /**
   * A missing id makes findRequiredView fail with the quoted field description; the name and price
   * are cast to TextView while the root and background stay plain Views.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.flRoot, "field 'layout'");
    target.layout = view;
    view = finder.findRequiredView(source, R.id.tvCellName, "field 'tvCellName'");
    target.tvCellName = finder.castView(view, R.id.tvCellName, "field 'tvCellName'");
    view = finder.findRequiredView(source, R.id.tvCellPrice, "field 'tvCellPrice'");
    target.tvCellPrice = finder.castView(view, R.id.tvCellPrice, "field 'tvCellPrice'");
    view = finder.findRequiredView(source, R.id.vCellBackground, "field 'vCellBackground'");
    target.vCellBackground = view;
  }

  /**
   * Setting every field back to null releases the holder's hold on the row views it was given in
   * inject.
   */
  @Override public void reset(T target) {
    target.layout = null;
    target.tvCellName = null;
    target.tvCellPrice = null;
    target.vCellBackground = null;
  }
}
