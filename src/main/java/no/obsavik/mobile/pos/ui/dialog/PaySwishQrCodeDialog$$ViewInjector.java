/*
 * Binds the Swish QR code dialog's five view fields to views in its inflated layout, and clears
 * them again. inject looks up each required view by id through the ButterKnife finder and casts it
 * to the field's type. reset sets the same five fields back to null so the dialog stops holding
 * its old views.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class PaySwishQrCodeDialog$$ViewInjector<T extends PaySwishQrCodeDialog> implements ButterKnife.Injector<T> {
    /**
     * Each lookup passes the field name so a missing or wrongly typed view is reported by field.
     * The dialog must call this before it touches any of these fields.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.formHolder = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.form_holder, "field 'formHolder'"), R.id.form_holder, "field 'formHolder'");
        target.ivQrCode = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.qrcode, "field 'ivQrCode'"), R.id.qrcode, "field 'ivQrCode'");
        target.btnMobileMode = (Button) finder.castView((View) finder.findRequiredView(source, R.id.btn_mode_mobile, "field 'btnMobileMode'"), R.id.btn_mode_mobile, "field 'btnMobileMode'");
        target.btnClose = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_cancel, "field 'btnClose'"), R.id.button_cancel, "field 'btnClose'");
        target.btnConfirm = (Button) finder.castView((View) finder.findRequiredView(source, R.id.button_confirm, "field 'btnConfirm'"), R.id.button_confirm, "field 'btnConfirm'");
    }

    /**
     * Clears exactly the fields that inject assigned.
     */
    @Override public void reset(T target) {
        target.formHolder = null;
        target.ivQrCode = null;
        target.btnMobileMode = null;
        target.btnClose = null;
        target.btnConfirm = null;
    }
}
