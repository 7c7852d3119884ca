/*
 * Binds the four views CashLogDialog needs from an inflated layout, and clears them again. inject
 * looks up each id with findRequiredView and casts it only where the field is narrower than View.
 * reset sets every field back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CashLogDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.CashLogDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_progress, "field 'progressHolder'");
    target.progressHolder = view;
    view = finder.findRequiredView(source, R.id.logs_holder, "field 'logsHolder'");
    target.logsHolder = view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    // castView turns the found View into the RecyclerView field type; progressHolder and
    // logsHolder are plain View fields, so they need no cast.
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.button_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_close, "field 'btnClose'");
  }

  @Override public void reset(T target) {
    target.progressHolder = null;
    target.logsHolder = null;
    target.mRecyclerView = null;
    target.btnClose = null;
  }
}
