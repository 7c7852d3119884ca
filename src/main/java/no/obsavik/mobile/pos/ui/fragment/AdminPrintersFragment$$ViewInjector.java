/*
 * Binds AdminPrintersFragment's barcode spinner into spinnerBarcodeType by id. It also attaches a
 * debouncing click listener that calls target.onClickPrintersApp to the printers-app button. reset
 * only clears the spinner field; the button listener stays attached.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class AdminPrintersFragment$$ViewInjector<T extends AdminPrintersFragment> implements ButterKnife.Injector<T> {
  @Override
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spinner_barcode, "field 'spinnerBarcodeType'");
    target.spinnerBarcodeType = finder.castView(view, R.id.spinner_barcode, "field 'spinnerBarcodeType'");
    view = finder.findRequiredView(source, R.id.button_open_printers_app, "method 'onClickPrintersApp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View clicked
        ) {
          target.onClickPrintersApp();
        }
      });
  }

  public void reset(T target) {
    target.spinnerBarcodeType = null;
  }
}
