/*
 * Wires the four views of a cell row into a QuickLaunchMenuExplorerCellAdapter holder by id, and
 * clears them again on reset.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class QuickLaunchMenuExplorerCellAdapter$QuickLaunchMenuGridViewHolder$$ViewInjector<T extends QuickLaunchMenuExplorerCellAdapter.QuickLaunchMenuGridViewHolder> implements ButterKnife.Injector<T> {
  /**
   * findRequiredView fails with the given field description when an id is missing from the row
   * layout; only the two text views are cast, while the root and background stay plain Views.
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
   * Nulls every injected field so the holder stops referencing the row's views.
   */
  @Override public void reset(T target) {
    target.layout = null;
    target.tvCellName = null;
    target.tvCellPrice = null;
    target.vCellBackground = null;
  }
}
