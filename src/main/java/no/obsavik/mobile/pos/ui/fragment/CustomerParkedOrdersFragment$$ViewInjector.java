/*
 * Binds the list, merge button and progress bar fields of a CustomerParkedOrdersFragment to views
 * found by id under the given source, and sets the same three fields back to null in reset.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class CustomerParkedOrdersFragment$$ViewInjector<T extends CustomerParkedOrdersFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description is passed with each lookup so that a missing view is reported by field
    // name; castView then gives the view the field's type.
    view = finder.findRequiredView(source, R.id.list, "field 'ordersList'");
    target.ordersList = finder.castView(view, R.id.list, "field 'ordersList'");
    view = finder.findRequiredView(source, R.id.btn_merge_and_pay, "field 'btnMerge'");
    target.btnMerge = finder.castView(view, R.id.btn_merge_and_pay, "field 'btnMerge'");
    view = finder.findRequiredView(source, R.id.mergeProgressBar, "field 'mergeProgressBar'");
    target.mergeProgressBar = finder.castView(view, R.id.mergeProgressBar, "field 'mergeProgressBar'");
  }

  @Override public void reset(T target) {
    target.ordersList = null;
    target.btnMerge = null;
    target.mergeProgressBar = null;
  }
}
