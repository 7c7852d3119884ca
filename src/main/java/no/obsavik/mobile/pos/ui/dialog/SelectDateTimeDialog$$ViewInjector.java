/*
 * Binds the four views of the date-time dialog from an inflated view tree into the dialog's
 * package-visible fields, and routes done-button taps to onClickDone. inject looks each view up by
 * id and casts it to the field's type; the description string names the field when the lookup
 * fails. reset nulls the same fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class SelectDateTimeDialog$$ViewInjector<T extends SelectDateTimeDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_title, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.text_title, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.date_picker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.date_picker, "field 'datePicker'");
    view = finder.findRequiredView(source, R.id.time_picker, "field 'timePicker'");
    target.timePicker = finder.castView(view, R.id.time_picker, "field 'timePicker'");
    view = finder.findRequiredView(source, R.id.button_done, "field 'buttonDone' and method 'onClickDone'");
    target.buttonDone = finder.castView(view, R.id.button_done, "field 'buttonDone'");
    // The click listener is debounced, so a quick burst of taps on done is handled as one tap
    // instead of calling onClickDone several times.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View view) {
          target.onClickDone();
        }
      });
  }

  /**
   * Clears every injected field so the target keeps no references to the views after reset.
   */
  @Override public void reset(T target) {
    target.textTitle = null;
    target.datePicker = null;
    target.timePicker = null;
    target.buttonDone = null;
  }
}
