/*
 * Binds PaymentWarningDialog's text and button fields to views in its layout and routes its four
 * buttons to the dialog's click methods, following ButterKnife's Injector contract. inject looks
 * up each view by id, casts it to the field's type and, for buttons, attaches a click listener.
 * reset clears the same six fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class PaymentWarningDialog$$ViewInjector<T extends PaymentWarningDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws when the id is missing from the layout, and its message uses the
        // description string, so a layout without one of these ids fails at injection rather than
        // later.
        target.textBalance = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_balance, "field 'textBalance'"), R.id.text_balance, "field 'textBalance'");
        target.textDescription = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_description, "field 'textDescription'"), R.id.text_description, "field 'textDescription'");
        // The view is kept in a local so that one lookup serves both the field assignment and the
        // listener registration.
        View okView = (View) finder.findRequiredView(source, R.id.button_ok, "field 'buttonOk' and method 'onClickOk'");
        target.buttonOk = (Button) finder.castView(okView, R.id.button_ok, "field 'buttonOk'");
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap does not run onClickOk twice.
        okView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickOk();
            }
        });
        View cancelView = (View) finder.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onClickCancel'");
        target.buttonCancel = (Button) finder.castView(cancelView, R.id.button_cancel, "field 'buttonCancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });
        View cashbackView = (View) finder.findRequiredView(source, R.id.button_cashback, "field 'buttonCashback' and method 'onClickCashback'");
        target.buttonCashback = (Button) finder.castView(cashbackView, R.id.button_cashback, "field 'buttonCashback'");
        cashbackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCashback();
            }
        });
        View tipsView = (View) finder.findRequiredView(source, R.id.button_tips, "field 'buttonTips' and method 'onClickTips'");
        target.buttonTips = (Button) finder.castView(tipsView, R.id.button_tips, "field 'buttonTips'");
        tipsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTips();
            }
        });
    }

    /**
     * Nulls only the bound fields so the target stops holding the views; the click listeners stay
     * on the views themselves.
     */
    @Override
    public void reset(T target) {
        target.textBalance = null;
        target.textDescription = null;
        target.buttonOk = null;
        target.buttonCancel = null;
        target.buttonCashback = null;
        target.buttonTips = null;
    }
}
