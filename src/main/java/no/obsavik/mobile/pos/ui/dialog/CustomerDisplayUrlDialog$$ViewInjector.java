/*
 * Binds the four view fields of CustomerDisplayUrlDialog to views in the inflated layout. Each
 * view is found with findRequiredView, which fails on a missing id, and then cast to the field's
 * type. The field names do not match the ids: urlLayout comes from url_label and btnClose from
 * button_ok. reset nulls all four fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CustomerDisplayUrlDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CustomerDisplayUrlDialog>
        implements ButterKnife.Injector<T> {

    /**
     * Clears every field bound by inject.
     */
    public void reset(T target) {
        target.formHolder = null;
        target.urlLayout = null;
        target.etUrl = null;
        target.btnClose = null;
    }

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.formHolder = finder
                .castView(
                        finder.findRequiredView(source,
                                R.id.form_holder, "field \'formHolder\'"),
                        R.id.form_holder, "field \'formHolder\'");
        target.urlLayout = finder.castView(
                finder.findRequiredView(source,
                        R.id.url_label, "field \'urlLayout\'"),
                R.id.url_label, "field \'urlLayout\'");
        target.etUrl = finder.castView(
                finder.findRequiredView(source,
                        R.id.url_value, "field \'etUrl\'"),
                R.id.url_value, "field \'etUrl\'");
        target.btnClose = finder.castView(
                finder.findRequiredView(source,
                        R.id.button_ok, "field \'btnClose\'"),
                R.id.button_ok, "field \'btnClose\'");
    }
}
