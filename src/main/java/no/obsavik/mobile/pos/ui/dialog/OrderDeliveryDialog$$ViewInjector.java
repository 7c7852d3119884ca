/*
 * Binds the delivery dialog's layout views to that dialog's fields and attaches its click and
 * focus callbacks. inject runs once against the inflated layout, and reset later clears the field
 * references. Every view is looked up as required, so a layout that lacks one of these ids stops
 * injection with an error naming the field or method given in the description string.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import no.obsavik.mobile.pos.R;

/** Reflectionless View Binding for OrderDeliveryDialog. */
public class OrderDeliveryDialog$$ViewInjector<T extends no.obsavik.mobile.pos.ui.dialog.OrderDeliveryDialog>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when the id is absent; castView then casts to the field's
        // declared type, and the quoted text only labels the error message.
        target.spinnerShipmentMethod = finder.castView(finder.findRequiredView(source, R.id.spinner_shipment_method, "field 'spinnerShipmentMethod'"), R.id.spinner_shipment_method, "field 'spinnerShipmentMethod'");
        View view;
        // This view both fills a field and gets a listener, so it is held in view before casting
        // and reused for setOnClickListener.
        view = finder.findRequiredView(source, R.id.edit_date, "field 'editDate' and method 'onClickDate'");
        target.editDate = finder.castView(view, R.id.edit_date, "field 'editDate'");
        // ButterKnife's debouncing listener guards against a burst of rapid clicks calling
        // onClickDate more than once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDate();
            }
        });
        target.editPersonName = finder.castView(finder.findRequiredView(source, R.id.edit_name, "field 'editPersonName'"), R.id.edit_name, "field 'editPersonName'");
        target.editAddress = finder.castView(finder.findRequiredView(source, R.id.edit_address, "field 'editAddress'"), R.id.edit_address, "field 'editAddress'");
        target.editCity = finder.castView(finder.findRequiredView(source, R.id.edit_city, "field 'editCity'"), R.id.edit_city, "field 'editCity'");
        target.editZip = finder.castView(finder.findRequiredView(source, R.id.edit_zip, "field 'editZip'"), R.id.edit_zip, "field 'editZip'");
        view = finder.findRequiredView(source, R.id.edit_phone, "field 'editPhone' and method 'onPhoneChanged'");
        target.editPhone = finder.castView(view, R.id.edit_phone, "field 'editPhone'");
        // Focus listeners fire both when focus is gained and when it is lost; the dialog's handler
        // ignores the gained case and acts on loss only.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View p0, boolean focused) {
                target.onPhoneChanged(focused);
            }
        });
        view = finder.findRequiredView(source, R.id.button_cancel_delivery, "field 'buttonCancelDelivery' and method 'onClickCancelDelivery'");
        // The field is declared as a plain View, so no cast is needed here.
        target.buttonCancelDelivery = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancelDelivery();
            }
        });
        target.progress = finder.castView(finder.findRequiredView(source, R.id.order_delivery_dialog_progress, "field 'progress'"), R.id.order_delivery_dialog_progress, "field 'progress'");
        // Done and Cancel have no matching field; only their click handlers are bound.
        view = finder.findRequiredView(source, R.id.button_done, "method 'onClickDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDone();
            }
        });
        view = finder.findRequiredView(source, R.id.button_cancel, "method 'onClickCancel'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickCancel();
            }
        });
    }

    /**
     * Only field references are nulled; the listeners set in inject stay attached to the views.
     */
    @Override
    public void reset(T target) {
        target.spinnerShipmentMethod = null;
        target.editDate = null;
        target.editPersonName = null;
        target.editAddress = null;
        target.editCity = null;
        target.editZip = null;
        target.editPhone = null;
        target.buttonCancelDelivery = null;
        target.progress = null;
    }
}
