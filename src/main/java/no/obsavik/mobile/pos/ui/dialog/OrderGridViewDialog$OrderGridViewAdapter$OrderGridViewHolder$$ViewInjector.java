/*
 * Finds the four views of one order grid cell in the source view and stores them on the holder.
 * The cell container is kept as a plain View, while the number, amount and customer name are cast
 * to TextViews. Each lookup is required, so a cell layout missing any of these ids fails
 * injection. reset clears all four references.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class OrderGridViewDialog$OrderGridViewAdapter$OrderGridViewHolder$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.OrderGridViewDialog.OrderGridViewAdapter.OrderGridViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.llHolder, "field 'llHolder'");
    target.llHolder = view;
    view = finder.findRequiredView(source, R.id.tvNumber, "field 'tvNumber'");
    target.tvNumber = finder.castView(view, R.id.tvNumber, "field 'tvNumber'");
    view = finder.findRequiredView(source, R.id.tvAmount, "field 'tvAmount'");
    target.tvAmount = finder.castView(view, R.id.tvAmount, "field 'tvAmount'");
    view = finder.findRequiredView(source, R.id.tvCustomerName, "field 'tvCustomerName'");
    target.tvCustomerName = finder.castView(view, R.id.tvCustomerName, "field 'tvCustomerName'");
  }

  @Override public void reset(T target) {
    target.llHolder = null;
    target.tvNumber = null;
    target.tvAmount = null;
    target.tvCustomerName = null;
  }
}
