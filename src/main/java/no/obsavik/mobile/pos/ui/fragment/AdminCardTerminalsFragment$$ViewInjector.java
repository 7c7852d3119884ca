/*
 * Binds the card terminal admin fragment's three views (list, add button and the "no terminals"
 * text) to its fields by resource id, and clears those fields again on reset.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import no.obsavik.mobile.pos.R;

public class AdminCardTerminalsFragment$$ViewInjector<T extends no.obsavik.mobile.pos.ui.fragment.AdminCardTerminalsFragment> implements ButterKnife.Injector<T> {
  /**
   * Each view is looked up as required and then cast to its field's type, so the inflated layout
   * must contain all three ids or binding fails.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.admin_terminal_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.admin_terminal_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.add_terminal, "field 'fab'");
    target.fab = finder.castView(view, R.id.add_terminal, "field 'fab'");
    view = finder.findRequiredView(source, R.id.terminal_not_found, "field 'noTerminals'");
    target.noTerminals = finder.castView(view, R.id.terminal_not_found, "field 'noTerminals'");
  }

  /**
   * Nulling the fields drops the fragment's references to views that no longer exist.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.fab = null;
    target.noTerminals = null;
  }
}
