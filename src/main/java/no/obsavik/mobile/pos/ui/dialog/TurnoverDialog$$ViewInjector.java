/*
 * Binds TurnoverDialog's seven view fields to views of its inflated layout by resource id, and
 * clears them again. inject uses findRequiredView, so a layout lacking any of these ids fails with
 * the quoted field name in the message, and castView then casts to the field's declared type.
 * reset sets each of the same fields back to null so the fragment stops holding the views.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;

/**
 * Typed on T so the same injector also fills subclasses of TurnoverDialog.
 */
public class TurnoverDialog$$ViewInjector<T extends TurnoverDialog>
    implements ButterKnife.Injector<T>
{
    /**
     * Injecting content view to {@code target}..
     *
     * @param finder controller for views
     * @param target destination
     * @param source source of content views
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, final Object source)
    {
        target.cashLayout = finder.castView((View)finder.findRequiredView(source, R.id.cash_layout, "field 'cashLayout'"), R.id.cash_layout, "field 'cashLayout'");
        target.cashInput = finder.castView((View)finder.findRequiredView(source, R.id.cash, "field 'cashInput'"), R.id.cash, "field 'cashInput'");
        target.tipsHolder = finder.castView((View)finder.findRequiredView(source, R.id.tips_holder, "field 'tipsHolder'"), R.id.tips_holder, "field 'tipsHolder'");
        // The field name is spelled tipsLyout in the dialog, and the quoted name in the message
        // matches it so errors point at the real field.
        target.tipsLyout = finder.castView((View)finder.findRequiredView(source, R.id.tips_layout, "field 'tipsLyout'"), R.id.tips_layout, "field 'tipsLyout'");
        target.tipsInput = finder.castView((View)finder.findRequiredView(source, R.id.tips, "field 'tipsInput'"), R.id.tips, "field 'tipsInput'");
        target.saveButton = finder.castView((View)finder.findRequiredView(source, R.id.cashcount_save, "field 'saveButton'"), R.id.cashcount_save, "field 'saveButton'");
        target.progressBar = finder.castView((View)finder.findRequiredView(source, R.id.cashcount_progress, "field 'progressBar'"), R.id.cashcount_progress, "field 'progressBar'");
    }////end inject()

    /**
     * Reset the variables bound by injecting the content view at TurnoverDialog..
     */
    @Override
    public void reset(final T target)
    {
        // Must clear exactly the fields inject sets; a field added to one method needs adding to
        // the other.
        target.cashLayout = null;
        target.cashInput = null;
        target.tipsHolder = null;
        target.tipsLyout = null;
        target.tipsInput = null;
        target.saveButton = null;
        target.progressBar = null;
    }////end reset()
}
