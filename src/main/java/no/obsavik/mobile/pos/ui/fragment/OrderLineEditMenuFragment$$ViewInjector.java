/*
 * Binds the bundle component ListView of an inflated layout to the fragment's components field,
 * failing if the id is absent or the view is not a ListView. reset nulls that field again.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class OrderLineEditMenuFragment$$ViewInjector<T extends OrderLineEditMenuFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.bundle_component_list, "field 'components'");
    target.components = (ListView) finder.castView(view, R.id.bundle_component_list, "field 'components'");
  }

  @Override public void reset(T target) {
    target.components = null;
  }
}
