/*
 * Binds the deposit dialog's save button and due-date picker to views in its inflated layout by
 * resource id, failing if either is missing. reset clears both fields back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class DepositOrderDialog$$ViewInjector<T extends DepositOrderDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.saveButton = finder.castView((View) finder.findRequiredView(source, R.id.deposit_save_button, "field 'saveButton'"), R.id.deposit_save_button, "field 'saveButton'");
    target.dueDate = finder.castView((View) finder.findRequiredView(source, R.id.deposit_due_date, "field 'dueDate'"), R.id.deposit_due_date, "field 'dueDate'");
  }

  @Override public void reset(T target) {
    target.saveButton = null;
    target.dueDate = null;
  }
}
