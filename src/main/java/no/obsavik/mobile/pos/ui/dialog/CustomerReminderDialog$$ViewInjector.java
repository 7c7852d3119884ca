/*
 * Binds the reminder dialog's seven widget fields to views in an inflated layout, and clears them
 * again. inject looks up each view by its resource id and casts it to the field's type. reset sets
 * every field back to null, so the dialog keeps no views once its layout is gone. The fields must
 * be bound before the dialog code touches any widget.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CustomerReminderDialog$$ViewInjector<T extends CustomerReminderDialog> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, and the quoted field description is what the finder reports if a view
   * is missing or has the wrong type. A layout without one of these ids therefore fails here
   * rather than later.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.progressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_bar_reminder, "field 'progressBar'"), R.id.progress_bar_reminder, "field 'progressBar'");
    target.sendButton = finder.castView((View) finder.findRequiredView(source, R.id.send_button, "field 'sendButton'"), R.id.send_button, "field 'sendButton'");
    target.templateButton = finder.castView((View) finder.findRequiredView(source, R.id.template_button, "field 'templateButton'"), R.id.template_button, "field 'templateButton'");
    target.cancelButton = finder.castView((View) finder.findRequiredView(source, R.id.cancel_button, "field 'cancelButton'"), R.id.cancel_button, "field 'cancelButton'");
    target.reminderDate = finder.castView((View) finder.findRequiredView(source, R.id.reminder_date, "field 'reminderDate'"), R.id.reminder_date, "field 'reminderDate'");
    target.reminderTime = finder.castView((View) finder.findRequiredView(source, R.id.reminder_time, "field 'reminderTime'"), R.id.reminder_time, "field 'reminderTime'");
    target.note = finder.castView((View) finder.findRequiredView(source, R.id.reminder_text, "field 'note'"), R.id.reminder_text, "field 'note'");
  }

  @Override public void reset(T target) {
    target.progressBar = null;
    target.sendButton = null;
    target.templateButton = null;
    target.cancelButton = null;
    target.reminderDate = null;
    target.reminderTime = null;
    target.note = null;
  }
}
