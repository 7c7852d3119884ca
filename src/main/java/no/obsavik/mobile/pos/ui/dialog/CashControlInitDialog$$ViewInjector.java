/*
 * Binds and unbinds the view fields of a CashControlInitDialog for ButterKnife, by resource id.
 * inject looks up each of the five views under the given source and casts it to its field's type.
 * reset clears the same five fields back to null.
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

public class CashControlInitDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashControlInitDialog> implements ButterKnife.Injector<T> {
	/**
	 * Nulls every bound field so the dialog keeps no references to its views after unbinding.
	 */
	@Override public void reset(T target) {
		target.toolbar = null;
		target.formHolder = null;
		target.decimalLayout = null;
		target.etValue = null;
		target.btnSave = null;
	}

	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		// Each lookup passes the field name for the error message, so a missing id fails here
		// instead of leaving the field null.
		view = (View)finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
		target.toolbar = (Toolbar)finder.castView(view, R.id.toolbar, "field 'toolbar'");
		view = (View)finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'");
		target.formHolder = (LinearLayout)finder.castView(view, R.id.form_holder, "field 'formHolder'");
		view = (View)finder.findRequiredView(source, R.id.field_label, "field 'decimalLayout'");
		target.decimalLayout = (TextInputLayout)finder.castView(view, R.id.field_label, "field 'decimalLayout'");
		view = (View)finder.findRequiredView(source, R.id.field_value, "field 'etValue'");
		target.etValue = (TextInputEditText)finder.castView(view, R.id.field_value, "field 'etValue'");
		view = (View)finder.findRequiredView(source, R.id.button_save, "field 'btnSave'");
		target.btnSave = (Button)finder.castView(view, R.id.button_save, "field 'btnSave'");
	}
}
