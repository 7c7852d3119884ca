/*
 * Binds the four view fields of CashVoucherLogDialog from an inflated layout and clears them
 * again. inject looks up each view by resource id through findRequiredView, which fails when the
 * id is absent. The quoted field name is passed along for that error message. reset nulls the same
 * four fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashVoucherLogDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashVoucherLogDialog>
        implements ButterKnife.Injector<T> {

    public void reset(T target) {
        target.progressHolder = null;
        target.logsHolder = null;
        target.mRecyclerView = null;
        target.btnClose = null;
    }

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.progressHolder = finder.findRequiredView(source,
                R.id.fragment_progress, "field \'progressHolder\'");
        target.logsHolder = finder.findRequiredView(source,
                R.id.logs_holder, "field \'logsHolder\'");
        // castView converts the found View to the field's declared type, here RecyclerView,
        // reusing the id and description for the error text.
        target.mRecyclerView = finder
                .castView(finder.findRequiredView(source,
                        R.id.recycler_view, "field \'mRecyclerView\'"),
                        R.id.recycler_view, "field \'mRecyclerView\'");
        target.btnClose = finder.castView(
                finder.findRequiredView(source,
                        R.id.button_close, "field \'btnClose\'"),
                R.id.button_close, "field \'btnClose\'");
    }
}
