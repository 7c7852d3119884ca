/*
 * Binds OrderPickupDialog's input fields and buttons from an inflated layout. inject looks up each
 * required view by id, stores the ones that have fields into the target, and attaches debounced
 * click handlers that call the target's onClick methods. reset clears the stored fields again.
 * OrderPickupDialog runs this through ButterKnife.inject before it touches any of these fields.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;

public class OrderPickupDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.OrderPickupDialog> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, quoting this description, when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.edit_date, "field 'editDate' and method 'onClickDate'");
    target.editDate = finder.castView(view, R.id.edit_date, "field 'editDate'");
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // double tap does not open two date pickers.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View clickedView
      ) {
        target.onClickDate();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_customer_firstname, "field 'editFirstName'");
    target.editFirstName = finder.castView(view, R.id.edit_customer_firstname, "field 'editFirstName'");
    view = finder.findRequiredView(source, R.id.edit_customer_lastname, "field 'editLastName'");
    target.editLastName = finder.castView(view, R.id.edit_customer_lastname, "field 'editLastName'");
    view = finder.findRequiredView(source, R.id.edit_customer_email, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.edit_customer_email, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.edit_customer_mobile, "field 'editMobile'");
    target.editMobile = finder.castView(view, R.id.edit_customer_mobile, "field 'editMobile'");
    view = finder.findRequiredView(source, R.id.button_cancel_pickup, "field 'buttonCancelPickup' and method 'onClickCancelPickup'");
    // This is stored without a cast because the field is typed as a plain View.
    target.buttonCancelPickup = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View clickedView
      ) {
        target.onClickCancelPickup();
      }
    });
    // The Done and Cancel buttons only get click handlers and are not kept in any field.
    view = finder.findRequiredView(source, R.id.button_done, "method 'onClickDone'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View clickedView
      ) {
        target.onClickDone();
      }
    });
    view = finder.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View clickedView
      ) {
        target.onClickCancel();
      }
    });
  }

  /**
   * This nulls only the six fields. The click listeners stay on the views.
   */
  @Override public void reset(T target) {
    target.editDate = null;
    target.editFirstName = null;
    target.editLastName = null;
    target.editEmail = null;
    target.editMobile = null;
    target.buttonCancelPickup = null;
  }
}
