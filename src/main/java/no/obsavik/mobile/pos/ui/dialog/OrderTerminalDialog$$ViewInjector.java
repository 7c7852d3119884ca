/*
 * Binds the eight widgets of OrderTerminalDialog's layout to its fields and clears them again.
 * inject looks up each view by resource id in source and casts it to the field's type. reset nulls
 * the same fields so the dialog holds no views afterwards. The quoted strings only name the field
 * in the error ButterKnife raises when a view is missing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class OrderTerminalDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.OrderTerminalDialog> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required, so a layout without one of these ids fails here instead of leaving a
   * null field. The view variable is reused for each lookup-and-cast pair. source is the view
   * inflated in onCreateDialog.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_bar_orders, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress_bar_orders, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.no_orders, "field 'noOrdersAvailable'");
    target.noOrdersAvailable = finder.castView(view, R.id.no_orders, "field 'noOrdersAvailable'");
    view = finder.findRequiredView(source, R.id.order_list_header, "field 'listHeader'");
    target.listHeader = finder.castView(view, R.id.order_list_header, "field 'listHeader'");
    view = finder.findRequiredView(source, R.id.order_list, "field 'orderList'");
    target.orderList = finder.castView(view, R.id.order_list, "field 'orderList'");
    view = finder.findRequiredView(source, R.id.terminal_message_holder, "field 'messageHolder'");
    target.messageHolder = finder.castView(view, R.id.terminal_message_holder, "field 'messageHolder'");
    view = finder.findRequiredView(source, R.id.terminal_message_text, "field 'terminalMessage'");
    target.terminalMessage = finder.castView(view, R.id.terminal_message_text, "field 'terminalMessage'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel'");
    target.buttonCancel = finder.castView(view, R.id.button_cancel, "field 'buttonCancel'");
    view = finder.findRequiredView(source, R.id.button_load, "field 'buttonLoad'");
    target.buttonLoad = finder.castView(view, R.id.button_load, "field 'buttonLoad'");
  }

  /**
   * Nulls exactly the fields that inject sets, so a field added to inject needs a matching line
   * here.
   */
  @Override public void reset(T target) {
    target.progressBar = null;
    target.noOrdersAvailable = null;
    target.listHeader = null;
    target.orderList = null;
    target.messageHolder = null;
    target.terminalMessage = null;
    target.buttonCancel = null;
    target.buttonLoad = null;
  }
}
