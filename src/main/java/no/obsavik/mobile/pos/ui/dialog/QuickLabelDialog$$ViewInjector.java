/*
 * Binds QuickLabelDialog's title text, the vendor, category and quantity inputs, and the progress
 * holder, bar and percentage label from the inflated layout. It also clears those references
 * again. The dialog calls inject inside onCreateDialog before AlertDialog.Builder receives the
 * layout.
 */
package no.obsavik.mobile.pos.ui.dialog;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class QuickLabelDialog$$ViewInjector<T extends QuickLabelDialog> implements ButterKnife.Injector<T> {
  /**
   * Each lookup is required, so a missing id fails at injection instead of surfacing later as a
   * null field in onStart or onOkClick.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    target.textTitle = finder.castView(finder.findRequiredView(source, R.id.text_title, "field 'textTitle'"), R.id.text_title, "field 'textTitle'");
    target.vendorField = finder.castView(finder.findRequiredView(source, R.id.field_vendor_id, "field 'vendorField'"), R.id.field_vendor_id, "field 'vendorField'");
    target.categoryField = finder.castView(finder.findRequiredView(source, R.id.field_category_id, "field 'categoryField'"), R.id.field_category_id, "field 'categoryField'");
    target.qtyField = finder.castView(finder.findRequiredView(source, R.id.field_qty, "field 'qtyField'"), R.id.field_qty, "field 'qtyField'");
    // The holder is the container whose visibility the dialog toggles. The bar and the percent
    // label inside it are updated separately while requests run.
    target.progressBarHolder = finder.castView(finder.findRequiredView(source, R.id.progress_bar, "field 'progressBarHolder'"), R.id.progress_bar, "field 'progressBarHolder'");
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progress_horizontal, "field 'progressBar'"), R.id.progress_horizontal, "field 'progressBar'");
    target.progressPercent = finder.castView(finder.findRequiredView(source, R.id.progress_percent, "field 'progressPercent'"), R.id.progress_percent, "field 'progressPercent'");
  }

  /**
   * Drops every view reference so the dialog no longer holds views from an old layout.
   */
  @Override public void reset(T target) {
    target.textTitle = null;
    target.vendorField = null;
    target.categoryField = null;
    target.qtyField = null;
    target.progressBarHolder = null;
    target.progressBar = null;
    target.progressPercent = null;
  }
}
