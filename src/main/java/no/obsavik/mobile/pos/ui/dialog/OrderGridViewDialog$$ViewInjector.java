/*
 * Binds the dialog's order RecyclerView and close button from the inflated view onto
 * OrderGridViewDialog fields; both lookups are required, so a layout missing either id fails
 * injection.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class OrderGridViewDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.OrderGridViewDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rvOrderView, "field 'rvOrderView'");
    target.rvOrderView = finder.castView(view, R.id.rvOrderView, "field 'rvOrderView'");
    view = finder.findRequiredView(source, R.id.button_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_close, "field 'btnClose'");
  }

  /**
   * Clears both view references; they stay null until inject runs again.
   */
  @Override public void reset(T target) {
    target.rvOrderView = null;
    target.btnClose = null;
  }
}
