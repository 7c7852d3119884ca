/*
 * Binds the dialog's four view fields from the inflated layout by resource id, casting the
 * recycler view and close button to their field types. findRequiredView fails, naming the quoted
 * field, when an id is absent from the layout.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class OrderEventsDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.OrderEventsDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_progress, "field 'progressHolder'");
    target.progressHolder = view;
    view = finder.findRequiredView(source, R.id.events_holder, "field 'eventsHolder'");
    target.eventsHolder = view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.button_close, "field 'btnClose'");
    target.btnClose = finder.castView(view, R.id.button_close, "field 'btnClose'");
  }

  /**
   * Nulls exactly the four fields that inject set, so the target stops referencing those views.
   */
  @Override public void reset(T target) {
    target.progressHolder = null;
    target.eventsHolder = null;
    target.mRecyclerView = null;
    target.btnClose = null;
  }
}
