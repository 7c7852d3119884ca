/*
 * Binds the views of CashcountCashSimpleDialog's inflated layout to its fields, and clears them
 * again. ButterKnife.inject, called from the dialog's onCreateDialog, runs inject on the inflated
 * view. The dialog attaches its listeners only after that call, so every field must be set by
 * then.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;

public class CashcountCashSimpleDialog$$ViewInjector<T extends CashcountCashSimpleDialog>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // Each lookup is required. A missing id fails with a message naming the field, and
        // castView checks the view's type before the assignment.
        target.formHolder = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'"), R.id.form_holder, "field 'formHolder'");
        target.decimalLayout = (TextInputLayout) finder.castView(finder.findRequiredView(source, R.id.decimal_label, "field 'decimalLayout'"), R.id.decimal_label, "field 'decimalLayout'");
        target.etDecimal = (TextInputEditText) finder.castView(finder.findRequiredView(source, R.id.decimal_value, "field 'etDecimal'"), R.id.decimal_value, "field 'etDecimal'");
        target.btnBanknoteMode = (Button) finder.castView(finder.findRequiredView(source, R.id.btn_mode_banknote, "field 'btnBanknoteMode'"), R.id.btn_mode_banknote, "field 'btnBanknoteMode'");
        target.btnClose = (Button) finder.castView(finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'"), R.id.button_cancel, "field 'btnClose'");
        target.btnSave = (Button) finder.castView(finder.findRequiredView(source, R.id.button_save, "field 'btnSave'"), R.id.button_save, "field 'btnSave'");
    }

    public void reset(T target) {
        // Nulls all six view fields so the dialog no longer references its layout.
        target.formHolder = null;
        target.decimalLayout = null;
        target.etDecimal = null;
        target.btnBanknoteMode = null;
        target.btnClose = null;
        target.btnSave = null;
    }
}
