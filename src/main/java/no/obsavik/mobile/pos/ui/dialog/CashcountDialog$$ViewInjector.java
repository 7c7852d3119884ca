/*
 * Binds the dialog's views after its layout is inflated: inject looks up the required step
 * scroller and progress overlay in the source view and stores them in the target's fields, and
 * reset sets both back to null.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

import params.com.stepview.StatusViewScroller;

public class CashcountDialog$$ViewInjector<T extends CashcountDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.statusViewScroller, "field 'scroller'");
    target.scroller = (StatusViewScroller) finder.castView(view, R.id.statusViewScroller, "field 'scroller'");
    view = finder.findRequiredView(source, R.id.fragment_progress, "field 'progressFragment'");
    target.progressFragment = view;
  }

  @Override public void reset(T target) {
    target.scroller = null;
    target.progressFragment = null;
  }
}
