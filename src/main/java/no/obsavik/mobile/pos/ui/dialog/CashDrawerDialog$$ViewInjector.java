/*
 * Binds CashDrawerDialog's view fields to views in its inflated layout and can clear them again.
 * inject looks up each view by id as a required view, so a missing id fails with the quoted field
 * description. It attaches a debouncing click listener to the OK button that calls onClickOk. Only
 * textChange is cast to a narrower type, because it is the only field that is not a plain View.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class CashDrawerDialog$$ViewInjector<T extends CashDrawerDialog> implements ButterKnife.Injector<T> {
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button_ok, "field 'buttonOk' and method 'onClickOk'");
    target.buttonOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickOk();
      }
    });
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.text_change_title, "field 'titleChange'");
    target.titleChange = view;
    view = finder.findRequiredView(source, R.id.text_change, "field 'textChange'");
    target.textChange = finder.castView(view, R.id.text_change, "field 'textChange'");
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.text_drawer_title, "field 'titleDrawer'");
    target.titleDrawer = view;
    view = finder.findRequiredView(source, R.id.text_drawer_message, "field 'messageDrawer'");
    target.messageDrawer = view;
  }

  /**
   * Sets every bound field back to null; the click listener set on the OK button is not removed
   * here.
   */
  public void reset(T target) {
    target.buttonOk = null;
    target.progressView = null;
    target.titleChange = null;
    target.textChange = null;
    target.divider = null;
    target.titleDrawer = null;
    target.messageDrawer = null;
  }
}
