/*
 * Binds the pump grid cell's two holder fields and clears them in reset. rlHolder is kept as a
 * plain View without a cast, and tvNumber is cast to TextView. Either id missing from the cell
 * layout fails with the quoted description.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class PumpViewDialog$PumpViewAdapter$PumpViewHolder$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.PumpViewDialog.PumpViewAdapter.PumpViewHolder> implements ButterKnife.Injector<T> {
  @Override
  public void reset(T target) {
    target.rlHolder = null;
    target.tvNumber = null;
  }

  @Override
  public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rlHolder, "field 'rlHolder'");
    target.rlHolder = view;
    view = finder.findRequiredView(source, R.id.tvNumber, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tvNumber, "field 'tvNumber'");
  }
}
