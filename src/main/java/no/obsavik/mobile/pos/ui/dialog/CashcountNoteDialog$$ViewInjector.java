/*
 * Binds the views of CashcountNoteDialog's inflated layout to its fields, and clears them.
 * ButterKnife.inject in the dialog's onCreateDialog runs inject on the inflated view before any
 * listener is attached to these fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;

public class CashcountNoteDialog$$ViewInjector<T extends CashcountNoteDialog>
        implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // Each id must exist in the layout. A missing one fails with a message naming the field,
        // and a view of the wrong type fails in castView.
        target.formHolder = (LinearLayout) finder.castView(finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'"), R.id.form_holder, "field 'formHolder'");
        target.noteLayout = (TextInputLayout) finder.castView(finder.findRequiredView(source, R.id.note_label, "field 'noteLayout'"), R.id.note_label, "field 'noteLayout'");
        target.etNote = (TextInputEditText) finder.castView(finder.findRequiredView(source, R.id.note_value, "field 'etNote'"), R.id.note_value, "field 'etNote'");
        target.btnClose = (Button) finder.castView(finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'"), R.id.button_cancel, "field 'btnClose'");
        target.btnSave = (Button) finder.castView(finder.findRequiredView(source, R.id.button_save, "field 'btnSave'"), R.id.button_save, "field 'btnSave'");
    }

    public void reset(T target) {
        // Nulls all five view fields so the dialog stops referencing its layout.
        target.formHolder = null;
        target.noteLayout = null;
        target.etNote = null;
        target.btnClose = null;
        target.btnSave = null;
    }
}
