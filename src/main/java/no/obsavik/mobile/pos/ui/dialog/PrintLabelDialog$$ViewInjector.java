/*
 * Binds the views of a PrintLabelDialog. The two date fields are assigned to its packageDate and
 * expireDate fields, and all four views forward clicks to the dialog's handlers. inject runs
 * against the inflated layout; reset clears the field references afterwards.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class PrintLabelDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.PrintLabelDialog> implements ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given description when the id is absent, so the layout
        // must contain all four ids.
        view = finder.findRequiredView(source, R.id.package_date, "field 'packageDate' and method 'onClickPackageDate'");
        target.packageDate = finder.castView(view, R.id.package_date, "field 'packageDate'");
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a
        // double tap calls onClickPackageDate once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View v
            ) {
                target.onClickPackageDate();
            }
        });
        view = finder.findRequiredView(source, R.id.expire_date, "field 'expireDate' and method 'onClickExpireDate'");
        target.expireDate = finder.castView(view, R.id.expire_date, "field 'expireDate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View v
            ) {
                target.onClickExpireDate();
            }
        });
        // The buttons are only wired to click handlers; no field on the target keeps a reference
        // to them.
        view = finder.findRequiredView(source, R.id.button_ok, "method 'onClickOk'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View v
            ) {
                target.onClickOk();
            }
        });
        view = finder.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View v
            ) {
                target.onClickCancel();
            }
        });
    }

    /**
     * Only the two field references are cleared, because the button listeners are held by the
     * views, not by the target.
     */
    @Override public void reset(T target) {
        target.packageDate = null;
        target.expireDate = null;
    }
}
