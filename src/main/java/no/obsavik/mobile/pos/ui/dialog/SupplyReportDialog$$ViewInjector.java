/*
 * Binds SupplyReportDialog's view fields from an inflated layout and wires its click handlers;
 * reset clears the same eight fields. The progress bar and print button are looked up as required
 * views, while the date and time pickers and the two date text fields are optional and stay null
 * when the layout lacks them. SupplyReportDialog tests those nulls to tell its two layouts apart.
 * Clicks go through DebouncingOnClickListener, and tapping print calls doSearch.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class SupplyReportDialog$$ViewInjector<T extends SupplyReportDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookup: a layout without this view makes the binding fail instead of leaving the
    // field null.
    view = finder.findRequiredView(source, R.id.progress_bar_supply, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.print_button, "field 'printButton' and method 'doSearch'");
    target.printButton = finder.castView(view, R.id.print_button, "field 'printButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.doSearch();
        }
      });
    // Optional lookup: when the view is absent, the field is set to null rather than the binding
    // failing.
    view = finder.findOptionalView(source, R.id.from_date, null);
    target.fromDate = finder.castView(view, R.id.from_date, "field 'fromDate'");
    view = finder.findOptionalView(source, R.id.to_date, null);
    target.toDate = finder.castView(view, R.id.to_date, "field 'toDate'");
    view = finder.findOptionalView(source, R.id.from_time, null);
    target.fromTime = finder.castView(view, R.id.from_time, "field 'fromTime'");
    view = finder.findOptionalView(source, R.id.to_time, null);
    target.toTime = finder.castView(view, R.id.to_time, "field 'toTime'");
    view = finder.findOptionalView(source, R.id.edit_date_from, null);
    target.editDateFrom = finder.castView(view, R.id.edit_date_from, "field 'editDateFrom'");
    // The date-field click handlers are attached only when the field exists, so the picker layout
    // never calls onClickDateFrom or onClickDateTo.
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View clicked
          ) {
            target.onClickDateFrom();
          }
        });
    }
    view = finder.findOptionalView(source, R.id.edit_date_to, null);
    target.editDateTo = finder.castView(view, R.id.edit_date_to, "field 'editDateTo'");
    if (view != null) {
      view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override public void doClick(
            View clicked
          ) {
            target.onClickDateTo();
          }
        });
    }
  }

  /**
   * Nulls all eight bound fields so the dialog holds no views after unbinding.
   */
  @Override public void reset(T target) {
    target.progressBar = null;
    target.printButton = null;
    target.fromDate = null;
    target.toDate = null;
    target.fromTime = null;
    target.toTime = null;
    target.editDateFrom = null;
    target.editDateTo = null;
  }
}
