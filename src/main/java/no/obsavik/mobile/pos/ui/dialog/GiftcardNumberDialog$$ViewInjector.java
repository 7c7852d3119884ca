/*
 * Binds the six view fields of a GiftcardNumberDialog to views in a given source by resource id,
 * and clears them again on reset. GiftcardNumberDialog passes its inflated layout to
 * ButterKnife.inject in onCreateDialog, and that call reaches inject here.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;

/**
 * ButterKnife injector for no.obsavik.mobile.pos.ui.dialog.GiftcardNumberDialog
 */
public class GiftcardNumberDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.GiftcardNumberDialog> implements ButterKnife.Injector<T> {
  /**
   * Each field is looked up as a required view, so a missing id fails with a message naming that
   * field; the view is then cast to the field's declared type.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
    target.formHolder = finder.castView(view, R.id.form_holder, "field 'formHolder'");
    view = finder.findRequiredView(source, R.id.field_label, "field 'fieldlLayout'");
    target.fieldlLayout = finder.castView(view, R.id.field_label, "field 'fieldlLayout'");
    view = finder.findRequiredView(source, R.id.field_value, "field 'etValue'");
    target.etValue = finder.castView(view, R.id.field_value, "field 'etValue'");
    // The cancel button id is bound to the btnClose field.
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_cancel, "field 'btnClose'");
    view = finder.findRequiredView(source, R.id.button_submit, "field 'btnSubmit'");
    target.btnSubmit = finder.castView(view, R.id.button_submit, "field 'btnSubmit'");
  }

  /**
   * Sets every bound field back to null so the dialog no longer refers to its old views.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
    target.formHolder = null;
    target.fieldlLayout = null;
    target.etValue = null;
    target.btnClose = null;
    target.btnSubmit = null;
  }
}
