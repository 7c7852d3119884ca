/*
 * Binds the pickup form's views to an OrderPickupFragment and wires its click targets. inject
 * looks up each required view in source, casts it to the field's declared type and stores it. The
 * date field and three buttons get debouncing click listeners that call the target's handlers.
 * reset nulls the six stored fields and leaves the listeners on the views.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

public class OrderPickupFragment$$ViewInjector<T extends OrderPickupFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field and method
    // for the error message. The date field is both stored and clickable, and a tap calls
    // onClickDate.
    view = finder.findRequiredView(source, R.id.edit_date, "field 'editDate' and method 'onClickDate'");
    target.editDate = finder.castView(view, R.id.edit_date, "field 'editDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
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
    // Stored without a cast, because the field is declared as a plain View.
    target.buttonCancelPickup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCancelPickup();
      }
    });
    // Done and Cancel are not kept in fields; only listeners are attached, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.button_done, "method 'onClickDone'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickDone();
      }
    });
    view = finder.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickCancel();
      }
    });
  }

  @Override public void reset(T target) {
    target.editDate = null;
    target.editFirstName = null;
    target.editLastName = null;
    target.editEmail = null;
    target.editMobile = null;
    target.buttonCancelPickup = null;
  }
}
