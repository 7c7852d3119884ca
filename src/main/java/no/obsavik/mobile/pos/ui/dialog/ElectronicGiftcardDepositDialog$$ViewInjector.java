/*
 * Binds six views of the electronic gift card deposit layout to the dialog's package-level fields
 * by id, and clears them again. inject looks up each id in the source view, and findRequiredView
 * fails if the id is absent, naming the field in its message, before castView types the view.
 * reset sets all six fields back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;

public class ElectronicGiftcardDepositDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.ElectronicGiftcardDepositDialog>
        implements ButterKnife.Injector<T> {

    /**
     * Each id is looked up and cast in turn; etDeposit, depositLayout, etFee and feeLayout are the
     * fields validateInput and onCreateDialog read.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.button_ok, "field 'btnOk'");
        target.btnOk = (Button) finder.castView(view, R.id.button_ok, "field 'btnOk'");
        view = (View) finder.findRequiredView(source, R.id.button_cancel, "field 'btnCancel'");
        target.btnCancel = (Button) finder.castView(view, R.id.button_cancel, "field 'btnCancel'");
        view = (View) finder.findRequiredView(source, R.id.deposit, "field 'etDeposit'");
        target.etDeposit = (TextInputEditText) finder.castView(view, R.id.deposit, "field 'etDeposit'");
        view = (View) finder.findRequiredView(source, R.id.deposit_layout, "field 'depositLayout'");
        target.depositLayout = (TextInputLayout) finder.castView(view, R.id.deposit_layout, "field 'depositLayout'");
        view = (View) finder.findRequiredView(source, R.id.fee, "field 'etFee'");
        target.etFee = (TextInputEditText) finder.castView(view, R.id.fee, "field 'etFee'");
        view = (View) finder.findRequiredView(source, R.id.fee_layout, "field 'feeLayout'");
        target.feeLayout = (TextInputLayout) finder.castView(view, R.id.fee_layout, "field 'feeLayout'");
    }

    /**
     * Nulls the same six fields that inject sets.
     */
    public void reset(T target) {

        target.btnOk = null;
        target.btnCancel = null;
        target.etDeposit = null;
        target.depositLayout = null;
        target.etFee = null;
        target.feeLayout = null;
    }
}
