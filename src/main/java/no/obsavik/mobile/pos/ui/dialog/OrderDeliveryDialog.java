/*
 * Shows a modal form for setting, changing or removing an order's delivery details and reports the
 * outcome to a fragment found by tag. show checks that shipping methods exist, takes the account
 * lock and stores the order and listener tag as arguments. onCreateDialog builds the working
 * DeliveryInfo from the order, or prefills a new one from the cart's customer, then binds views
 * and fills them through updateUI. Typed text is copied back into deliveryInfo on Done and before
 * the date picker opens, and the date returns through onDialogResult. Done after passing
 * validation, Cancel and Cancel delivery each dismiss the dialog and release the lock.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.ShippingMethod;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDeliveryDialog extends DialogFragment implements BaseDialogFragment.DialogResultListener {

    /**
     * Formats the chosen date for editDate: day without padding, full month name, four-digit year
     * and 24-hour time, in the device locale.
     */
    private final SimpleDateFormat orderDateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm", Locale.getDefault());

    /**
     * Read from the arguments; whether its getDeliveryInfo is null decides if a delivery already
     * exists, which shows the cancel-delivery button and disables phone auto-fill.
     */
    private Order order;
    /**
     * Backs the spinner, so spinner positions index this list rather than the full set from DbAPI.
     */
    private List<ShippingMethod> shippingMethods;
    /**
     * Working delivery details edited by the form and handed to the listener on Done.
     */
    private DeliveryInfo deliveryInfo;
    /**
     * Package-visible so the view injector can assign these views directly.
     */
    Spinner spinnerShipmentMethod;
    EditText editDate;
    EditText editPersonName;
    EditText editAddress;
    EditText editCity;
    EditText editZip;
    EditText editPhone;
    View buttonCancelDelivery;
    ProgressBar progress;

    /**
     * Implemented by the fragment that opens the dialog; the dialog keeps only that fragment's tag
     * and looks it up through getListener when a result is ready.
     */
    public static abstract interface DeliveryDialogListener {

        public abstract void onDeliverySet(DeliveryInfo deliveryInfo);

        public abstract void onDeliveryCancelled();

    }

    /**
     * T must be both a Fragment, for its tag, and a listener. When no shipping methods exist it
     * only shows a toast and returns without taking the lock; otherwise the lock taken here is
     * released only by onClickDone, onClickCancel or onClickCancelDelivery.
     */
    public static <T extends Fragment & DeliveryDialogListener> void show(FragmentManager fragmentManager, Order order, T listener) {

        if(DbAPI.getShippingMethods().isEmpty()){
            Toast.makeText(MainActivity.getInstance(), "No shipping methods defined", Toast.LENGTH_SHORT).show();
            return;
        }

        AccountManager.INSTANCE.lock();

        OrderDeliveryDialog dialog = new OrderDeliveryDialog();
        Bundle args = new Bundle();
        args.putSerializable("ARG_ORDER", order);
        args.putString("ARG_LISTENER_TAG", listener.getTag());
        dialog.setArguments(args);
        dialog.show(fragmentManager, "ORDER_DELIVERY_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        List<ShippingMethod> allShippingMethods = DbAPI.getShippingMethods();

        order = (Order) getArguments().getSerializable("ARG_ORDER");

        shippingMethods = new ArrayList<>();
        if (order != null)
            deliveryInfo = order.getDeliveryInfo();

        for (ShippingMethod method : allShippingMethods) {
            // Keeps active methods plus the one already on the order even if inactive. Example: A
            // active, B inactive but on the order, C inactive gives the list [A, B].
            if (method.isActive() || (deliveryInfo != null && deliveryInfo.getShippingMethod() != null && deliveryInfo.getShippingMethod().getId().equals(method.getId()))) {
                shippingMethods.add(method);
            }
        }

        if (deliveryInfo == null) {
            //new delivery, prefill with customer info
            deliveryInfo = new DeliveryInfo();
            Cart cart=Cart.INSTANCE;
            Customer customer = cart.getOrder().getCustomer();
            if (customer != null) {
                deliveryInfo.setDeliveryName(customer.getName());
                // Use delivery address if available; otherwise use normal address
                if (!TextUtils.isEmpty(customer.getDeliveryAddress())) {
                    deliveryInfo.setDeliveryAddress(customer.getDeliveryAddress().trim());
                    deliveryInfo.setDeliveryCity(customer.getDeliveryCity().trim());
                    deliveryInfo.setDeliveryZip(customer.getDeliveryZip().trim());
                    deliveryInfo.setDeliveryPhone(customer.getDeliveryPhone().trim());
                } else if (!TextUtils.isEmpty(customer.getAddress()) ) {
                    deliveryInfo.setDeliveryAddress(customer.getAddress().trim());
                    deliveryInfo.setDeliveryCity(customer.getCity().trim());
                    deliveryInfo.setDeliveryZip(customer.getZip().trim());
                    deliveryInfo.setDeliveryPhone(customer.getMobile().trim());
                }
            }
            // The first listed method is the default. If the cart's order uses the alternative,
            // the method with id "800" replaces it, and the last match wins if there are several.
            if (shippingMethods.size() > 0){
                deliveryInfo.setShippingMethod(shippingMethods.get(0));

                if (cart.getOrder()!=null && cart.getOrder().isUseAlternative()){
                    for (ShippingMethod method : shippingMethods) {
                        if (method.getId().equals("800"))
                            deliveryInfo.setShippingMethod(method);
                    }
                }
            }

        }

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delivery, null);
        // Must run before updateUI, which writes into the injected views.
        ButterKnife.inject(this, dialogView);
        updateUI();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // Back press and outside touches cannot close the dialog, so it closes only through the
        // buttons, which are the paths that release the lock.
        setCancelable(false);

        return builder.create();
    }

    /**
     * Rewrites every input from deliveryInfo. It runs at creation and again after a date is
     * picked, so the spinner adapter and listener are replaced each time.
     */
    private void updateUI() {

        if (deliveryInfo.getDeliveryDate() != null) {
            editDate.setText(orderDateFormat.format(deliveryInfo.getDeliveryDate()));
        } else {
            editDate.setText("");
        }
        editPersonName.setText(deliveryInfo.getDeliveryName());
        editAddress.setText(deliveryInfo.getDeliveryAddress());
        editCity.setText(deliveryInfo.getDeliveryCity());
        editZip.setText(deliveryInfo.getDeliveryZip());
        editPhone.setText(deliveryInfo.getDeliveryPhone());

        // Show Cancel Delivery button only if delivery already set
        buttonCancelDelivery.setVisibility(order.getDeliveryInfo() != null ? View.VISIBLE : View.GONE);

        spinnerShipmentMethod.setAdapter(new ShippingMethodsAdapter(getActivity(), shippingMethods));
        // Spinner also reports a selection after its adapter is set or setSelection is called, so
        // this can run without a user touch. Choosing id "800" switches the cart into alternative
        // and take-away mode and refreshes it; choosing another method afterwards does not switch
        // it back.
        spinnerShipmentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deliveryInfo.setShippingMethod(shippingMethods.get(position));

                if (deliveryInfo.getShippingMethod() != null && deliveryInfo.getShippingMethod().getId().equals("800")) {
                    Cart cart=Cart.INSTANCE;
                    cart.getOrder().setUseAlternative(true);
                    cart.setTakeAwayMode(true);
                    MainActivity.getInstance().getCartFragment().refreshCart();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerShipmentMethod.setSelection(getSelectedShippingMethod());

    }

    /**
     * Finds the spinner position of the method in deliveryInfo by case-insensitive id match, or
     * returns 0 when none is set or none matches.
     */
    private int getSelectedShippingMethod() {

        for (int i = 0; i < shippingMethods.size(); i++) {
            if (deliveryInfo != null && deliveryInfo.getShippingMethod() != null && shippingMethods.get(i).getId().equalsIgnoreCase(deliveryInfo.getShippingMethod().getId()))
                return i;
        }

        return 0;
    }

    @Override
    public void onStart() {
        super.onStart();

        //noinspection ConstantConditions
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // The dialog width becomes 80% of the screen, for example 1280 px gives 1024; on
                // any exception the trace is printed and the default size stays.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
                getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //noinspection ConstantConditions
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Copies the trimmed text of each field into deliveryInfo, then validates. On failure the
     * dialog stays open and the lock stays held. The listener, if still found, is notified before
     * dismissal.
     */
    public void onClickDone() {

        deliveryInfo.setDeliveryName(editPersonName.getText().toString().trim());
        deliveryInfo.setDeliveryAddress(editAddress.getText().toString().trim());
        deliveryInfo.setDeliveryCity(editCity.getText().toString().trim());
        deliveryInfo.setDeliveryZip(editZip.getText().toString().trim());
        deliveryInfo.setDeliveryPhone(editPhone.getText().toString().trim());

        Cart cart=Cart.INSTANCE;
        // The cart order's alternative flag relaxes validation so that name and address become
        // optional.
        if (!validateUserInput(cart.getOrder() != null && cart.getOrder().isUseAlternative()))
            return;

        DeliveryDialogListener l = getListener();
        if (l != null) {
            l.onDeliverySet(deliveryInfo);
        }

        dismiss();

        AccountManager.INSTANCE.releaseLock();
    }

    /**
     * Checks in order date, then phone, then name and address (only when takeawayMode is false),
     * and shows a toast for the first one missing. City and zip are never checked.
     */
    private boolean validateUserInput(boolean takeawayMode) {

        if (deliveryInfo.getDeliveryDate() == null) {
            Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(deliveryInfo.getDeliveryPhone())) {
            Toast.makeText(getActivity(), "Please set phone number", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!takeawayMode && TextUtils.isEmpty(deliveryInfo.getDeliveryName())) {
            Toast.makeText(getActivity(), "Please set person name", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!takeawayMode && TextUtils.isEmpty(deliveryInfo.getDeliveryAddress())) {
            Toast.makeText(getActivity(), "Please set address", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Accepts only a moment strictly after the current time, so a date equal to now is rejected.
     */
    private boolean isValidDate(Date date) {

        return date.after(new Date());
    }

    /**
     * Closes without changing the order or notifying the listener.
     */
    public void onClickCancel() {

        dismiss();
        AccountManager.INSTANCE.releaseLock();
    }

    /**
     * Reachable only when the order already had delivery details, since updateUI hides this button
     * otherwise.
     */
    public void onClickCancelDelivery() {

        DeliveryDialogListener l = getListener();
        if (l != null) {
            l.onDeliveryCancelled();
        }

        dismiss();

        AccountManager.INSTANCE.releaseLock();
    }

    /**
     * Opens the date-and-time picker with request code 1 and this dialog as its result listener.
     */
    public void onClickDate() {

        SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder()
                .selectDateAndTime()
                .withActionTitle(getString(R.string.select_delivery_date))
                .withListener(this, 1);

        if (deliveryInfo != null) {
            // The typed text is saved first because the result path calls updateUI, which rewrites
            // every field from deliveryInfo and would otherwise discard unsaved edits.
            deliveryInfo.setDeliveryName(editPersonName.getText().toString().trim());
            deliveryInfo.setDeliveryAddress(editAddress.getText().toString().trim());
            deliveryInfo.setDeliveryCity(editCity.getText().toString().trim());
            deliveryInfo.setDeliveryZip(editZip.getText().toString().trim());
            deliveryInfo.setDeliveryPhone(editPhone.getText().toString().trim());

            builder.withDate(deliveryInfo.getDeliveryDate());
        }

        builder.show();
    }

    /**
     * Runs on focus loss, only for a new delivery and a non-blank phone. It searches customers by
     * that phone off the main thread and fills the form from the first match.
     */
    public void onPhoneChanged(boolean hasFocus) {
        if (hasFocus)
            return;

        // If delivery already set, disable auto-fill.
        if (order.getDeliveryInfo() != null)
            return;

        if (editPhone.getText().toString().trim().length() > 0) {

            progress.setVisibility(View.VISIBLE);

            Observable.create(new Observable.OnSubscribe<List<Customer>>() {
                @Override
                public void call(Subscriber<? super List<Customer>> subscriber) {
                    try {
                        // The call is synchronous, which is why it runs on the io scheduler; the
                        // result is observed on the main thread so the views can be updated.
                        List<Customer> customerService = Server.getInstance().getCustomerService().searchCustomers(editPhone.getText().toString().trim()).execute().body();
                        subscriber.onNext(customerService);
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<Customer>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            L.e(e);
                            // The progress bar is hidden on both outcomes, so it never stays
                            // visible after a finished search.
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onNext(List<Customer> customers) {
                            if (customers != null && !customers.isEmpty()) {
                                Customer customer = customers.get(0);
                                deliveryInfo.setDeliveryName(customer.getName());

                                // Use delivery address if available; otherwise use normal address
                                if (!TextUtils.isEmpty(customer.getDeliveryAddress().trim())) {
                                    deliveryInfo.setDeliveryAddress(customer.getDeliveryAddress().trim());
                                    deliveryInfo.setDeliveryCity(customer.getDeliveryCity().trim());
                                    deliveryInfo.setDeliveryZip(customer.getDeliveryZip().trim());
                                    deliveryInfo.setDeliveryPhone(customer.getDeliveryPhone().trim());
                                } else if (!TextUtils.isEmpty(customer.getAddress().trim()) ) {
                                    deliveryInfo.setDeliveryAddress(customer.getAddress().trim());
                                    deliveryInfo.setDeliveryCity(customer.getCity().trim());
                                    deliveryInfo.setDeliveryZip(customer.getZip().trim());
                                    deliveryInfo.setDeliveryPhone(customer.getMobile().trim());
                                }
                                // editPhone is not rewritten, so on Done the phone the user typed
                                // replaces the phone taken from the found customer.
                                editPersonName.setText(deliveryInfo.getDeliveryName());
                                editAddress.setText(deliveryInfo.getDeliveryAddress());
                                editCity.setText(deliveryInfo.getDeliveryCity());
                                editZip.setText(deliveryInfo.getDeliveryZip());
                            }
                            progress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {

        // Reads the picked date from "ARG_DATE" in data. A date that is not in the future is
        // rejected with a toast, and the previous date stays.
        if (requestCode == Activity.RESULT_OK) {

            Date date = (Date) data.getSerializable("ARG_DATE");
            if (isValidDate(date)) {
                deliveryInfo.setDeliveryDate(date);
                updateUI();
            } else {
                Toast.makeText(getActivity(), "Please select valid date", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private DeliveryDialogListener getListener() {

        // Returns null when no fragment with the stored tag is in the activity's fragment manager;
        // callers then skip the notification but still dismiss.
        return (DeliveryDialogListener) MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(getArguments().getString("ARG_LISTENER_TAG"));
    }

    /**
     * Count and rows come from data rather than from ArrayAdapter's own list, which this
     * constructor leaves empty.
     */
    public static class ShippingMethodsAdapter extends ArrayAdapter<ShippingMethod> {

        private final List<ShippingMethod> data;
        private final LayoutInflater inflater;

        public ShippingMethodsAdapter(Context context, List<ShippingMethod> data) {

            super(context, R.layout.shipping_method_spinner);
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {

            return data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return getConvertView(convertView, parent, R.layout.shipping_method_spinner, position);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getConvertView(convertView, parent, R.layout.shipping_method_spinner_dropdown, position);
        }

        /**
         * Inflates a row only when convertView is null and caches its two text views in the view's
         * tag, so recycled rows skip findViewById.
         */
        private View getConvertView(View convertView, ViewGroup parent, int layout, int position) {

            ViewHolder viewHolder;
            View v = convertView;

            if (v == null) {
                v = inflater.inflate(layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.text1 = (TextView) v.findViewById(R.id.text1);
                viewHolder.text2 = (TextView) v.findViewById(R.id.text2);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            viewHolder.text1.setText(data.get(position).getName());

            // Shows the method's price through its toString output beside the name from text1.
            viewHolder.text2.setText(data.get(position).getPrice().toString());
            return v;
        }

        private static class ViewHolder {

            TextView text1;
            TextView text2;
        }
    }
}
