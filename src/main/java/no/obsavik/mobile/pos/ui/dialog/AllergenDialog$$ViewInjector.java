/*
 * Binds the reset and submit buttons of the allergen dialog layout to AllergenDialog's fields.
 * inject throws when either id is missing or is not a Button, and reset sets both fields back to
 * null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class AllergenDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.AllergenDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source,R.id.button_reset,"field 'buttonReset'");
    target.buttonReset=finder.castView(view, R.id.button_reset, "field 'buttonReset'");
    view = finder.findRequiredView(source,R.id.button_submit,"field 'buttonSubmit'");
    target.buttonSubmit=finder.castView(view, R.id.button_submit, "field 'buttonSubmit'");
  }

  @Override public void reset(T target) {
    target.buttonReset=null;
    target.buttonSubmit=null;
  }
}
