/*
 * Binds LoanEditDialog's views for ButterKnife. It looks up each required view by id in the
 * source, stores it in the dialog's package-visible fields, and attaches click listeners that
 * forward to onClickDone and onClickCancel. reset clears the stored fields again.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class LoanEditDialog$$ViewInjector<T extends LoanEditDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description when the layout lacks this id.
    view = finder.findRequiredView(source, R.id.text_loan_date, "field 'textLoanDate'");
    target.textLoanDate = finder.castView(view, R.id.text_loan_date, "field 'textLoanDate'");
    view = finder.findRequiredView(source, R.id.list, "field 'loanLinesList'");
    target.loanLinesList = finder.castView(view, R.id.list, "field 'loanLinesList'");
    view = finder.findRequiredView(source, R.id.button_done, "field 'buttonDone' and method 'onClickDone'");
    target.buttonDone = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // fast double tap does not call onClickDone twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.onClickDone();
      }
    });
    // The cancel button is wired only to its method. It has no field, so reset has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clicked
      ) {
        target.onClickCancel();
      }
    });
  }

  /**
   * Only the field references are cleared here. The click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.textLoanDate = null;
    target.loanLinesList = null;
    target.buttonDone = null;
  }
}
