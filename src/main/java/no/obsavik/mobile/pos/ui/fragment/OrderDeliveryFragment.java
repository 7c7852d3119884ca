/*
 * Edits the delivery details of an order inside the delivery/pickup dialog. onViewCreated binds
 * the widgets, builds the selectable shipping methods and fills a DeliveryInfo, either the order's
 * own or a new one prefilled from the cart's customer, and updateUI then writes it to the widgets.
 * A date picked in SelectDateTimeDialog returns through onDialogResult, and leaving the phone
 * field triggers a server customer search that prefills the address. Done checks that a date is
 * set, passes the DeliveryInfo to the parent dialog's listener, dismisses the dialog and releases
 * the AccountManager lock; both cancel paths dismiss and release the lock as well.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.DeliveryInfo;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.ShippingMethod;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.OrderDeliveryDialog.ShippingMethodsAdapter;
import no.obsavik.mobile.pos.ui.dialog.BaseDialogFragment;
import no.obsavik.mobile.pos.ui.dialog.OrderDeliveryPickupDialog;
import no.obsavik.mobile.pos.ui.dialog.SelectDateTimeDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OrderDeliveryFragment extends Fragment implements BaseDialogFragment.DialogResultListener {
    /**
     * These widget fields are package-private so the view injector in the same package can assign
     * them.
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
    Button btnDone;

    /**
     * Shows the delivery date as day, full month name, year and 24-hour time, with the month name
     * in the device's default locale.
     */
    private final SimpleDateFormat orderDateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm", Locale.getDefault());
    /**
     * Backs the spinner: spinner positions index straight into this list.
     */
    private List<ShippingMethod> shippingMethods;
    /**
     * Working copy of the delivery details; when the order already has delivery info this is that
     * same object, so every edit changes the order directly.
     */
    private DeliveryInfo deliveryInfo;
    /**
     * Null when the framework recreates the fragment, until onViewCreated resolves it from the
     * parent fragment.
     */
    private OrderDeliveryPickupDialog parent;
    private Order order;

    public OrderDeliveryFragment() {
    }

    /**
     * The framework recreates fragments through the no-argument constructor, leaving parent and
     * order null, which is why onViewCreated reads them again.
     */
    public OrderDeliveryFragment(OrderDeliveryPickupDialog parent, Order order) {
        this.parent = parent;
        this.order = order;
    }

    /**
     * The order is put into the bundle after setArguments, but it is the same Bundle object, so
     * the fragment still sees it; Order must be Serializable.
     */
    public static Fragment newInstance(OrderDeliveryPickupDialog parent, Order order) {
        Fragment fragment = new OrderDeliveryFragment(parent, order);
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        bundle.putSerializable("ARG_ORDER",order);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_delivery, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before any widget field is used below.
        ButterKnife.inject(this, view);
        // Rebuilt by the framework, the fragment finds its dialog as the parent fragment.
        if (parent == null) {
            parent = (OrderDeliveryPickupDialog) getParentFragment();
        }

        List<ShippingMethod> allShippingMethods =  DbAPI.getShippingMethods();
        // Reading from the arguments overrides the constructor value, so the order is also
        // restored after recreation.
        order = (Order)getArguments().getSerializable("ARG_ORDER");
        shippingMethods = new ArrayList<ShippingMethod>();
        if(order != null) {
            deliveryInfo = order.getDeliveryInfo();
        }
        // Active methods are always listed; an inactive one is kept only when it is the order's
        // current method, e.g. A active and B inactive with the order on B gives [A, B], while
        // with the order on A it gives [A].
        for(final ShippingMethod shippingMethod : allShippingMethods)
        {
            if(shippingMethod.isActive()){
                shippingMethods.add(shippingMethod);
            }
            else{
                if(deliveryInfo != null){
                    if(deliveryInfo.getShippingMethod() != null){
                        if(deliveryInfo.getShippingMethod().getId().equals(shippingMethod.getId())){
                            shippingMethods.add(shippingMethod);
                        }
                    }
                }

            }

        }

        // No existing details: the fallback customer comes from the cart's order, not from this
        // fragment's order.
        if (deliveryInfo == null) {
            deliveryInfo = new DeliveryInfo();

            Customer customer = Cart.INSTANCE.getOrder().getCustomer();
            if (customer != null) {
                deliveryInfo.setDeliveryName(customer.getName());
                // The delivery address is preferred; otherwise the main address is used with the
                // mobile number as phone, and if both are empty only the name is set.
                if (!TextUtils.isEmpty(customer.getDeliveryAddress())) {
                    deliveryInfo.setDeliveryAddress(customer.getDeliveryAddress().trim());
                    deliveryInfo.setDeliveryCity(customer.getDeliveryCity().trim());
                    deliveryInfo.setDeliveryZip(customer.getDeliveryZip().trim());
                    deliveryInfo.setDeliveryPhone(customer.getDeliveryPhone().trim());
                } else if (!TextUtils.isEmpty(customer.getAddress())) {
                    deliveryInfo.setDeliveryAddress(customer.getAddress().trim());
                    deliveryInfo.setDeliveryCity(customer.getCity().trim());
                    deliveryInfo.setDeliveryZip(customer.getZip().trim());
                    deliveryInfo.setDeliveryPhone(customer.getMobile().trim());
                }
            }
            // Defaults to the first listed method.
            if (!shippingMethods.isEmpty()) {
                deliveryInfo.setShippingMethod(shippingMethods.get(0));

                // Alternative on: prefer the take-away shipping method "800"
                if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().isUseAlternative()) {
                    // The loop does not break, so the last entry with id "800" wins.
                    for (ShippingMethod sm : shippingMethods) {
                        if (sm.getId().equals("800"))
                            deliveryInfo.setShippingMethod(sm);
                    }
                }

            } else {
                // With no methods to choose, Done is disabled and deliveryInfo keeps no shipping
                // method.
                btnDone.setEnabled(false);
                Toast.makeText(MainActivity.getInstance(),"No shipping methods defined",Toast.LENGTH_SHORT).show();
            }
        }

        updateUI();
    }

    /**
     * Rewrites every field from deliveryInfo, so text typed but not yet copied into deliveryInfo
     * is lost; onClickDate copies it first for that reason.
     */
    private void updateUI() {

        if(deliveryInfo.getDeliveryDate() != null)
        editDate.setText(orderDateFormat.format(deliveryInfo.getDeliveryDate()));
        else
            editDate.setText("");
        editPersonName.setText(deliveryInfo.getDeliveryName());
        editAddress.setText(deliveryInfo.getDeliveryAddress());
        editCity.setText(deliveryInfo.getDeliveryCity());
        editZip.setText(deliveryInfo.getDeliveryZip());
        editPhone.setText(deliveryInfo.getDeliveryPhone());

        // Cancel delivery is offered only when the order already carried delivery info.
        buttonCancelDelivery.setVisibility(order.getDeliveryInfo() != null ? View.VISIBLE: View.GONE);

        // The adapter and listener are rebuilt on each call, including after every date pick.
        spinnerShipmentMethod.setAdapter(new ShippingMethodsAdapter(getActivity(), shippingMethods));
        spinnerShipmentMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting "800" switches on the alternative flag and take-away mode and
                // refreshes the cart; choosing another method does not switch them off.
                deliveryInfo.setShippingMethod(shippingMethods.get(position));
                if(deliveryInfo.getShippingMethod() != null){
                    if(deliveryInfo.getShippingMethod().getId().equals("800")){
                        Cart.INSTANCE.getOrder().setUseAlternative(true);

                        Cart.INSTANCE.setTakeAwayMode(true);
                        MainActivity.getInstance().getCartFragment().refreshCart();
                    }
                }
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
        spinnerShipmentMethod.setSelection(getSelectedShippingMethod());
    }

    /**
     * Returns the index whose id matches the current method ignoring case, or 0 when nothing
     * matches, for example when no method is set.
     */
    private int getSelectedShippingMethod(){
        for(int i = 0 ; i < shippingMethods.size(); i ++){
            if(deliveryInfo != null && deliveryInfo.getShippingMethod() != null){
                if(shippingMethods.get(i).getId().equalsIgnoreCase(deliveryInfo.getShippingMethod().getId()))
                    return i;
            }
        }
        return 0;
    }

    /**
     * The shipping method comes from deliveryInfo, which the spinner keeps in sync, not from the
     * widget itself.
     */
    public void onClickDone() {
        ShippingMethod shippingMethod = deliveryInfo.getShippingMethod();
        if (shippingMethod == null) {
            Toast.makeText(MainActivity.getInstance(),"No shipping method defined",Toast.LENGTH_SHORT).show();
            return;
        }

        deliveryInfo.setDeliveryName(editPersonName.getText().toString().trim());
        deliveryInfo.setDeliveryAddress(editAddress.getText().toString().trim());
        deliveryInfo.setDeliveryCity(editCity.getText().toString().trim());
        deliveryInfo.setDeliveryZip(editZip.getText().toString().trim());
        deliveryInfo.setDeliveryPhone(editPhone.getText().toString().trim());

        boolean usePortage = false;
        if(Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().isUseAlternative())
        {
            usePortage = true;
        }

        // Validation only requires a delivery date to be set.
        if (validateUserInput(usePortage)) {
            // The listener receives the same DeliveryInfo object and is notified before the dialog
            // is dismissed.
            if(parent != null && parent.getListener() != null)
                parent.getListener().onDeliverySet(deliveryInfo);
            if(parent != null)
                parent.dismiss();
            // The lock is released only once validation passes; on failure the dialog stays open.
            AccountManager.INSTANCE.releaseLock();
        }
    }

    private boolean validateUserInput(boolean usePortage) {
        if (deliveryInfo.getDeliveryDate() == null) {
            Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Closes without notifying the listener, so nothing is applied to the order.
     */
    public void onClickCancel() {
        if(parent != null)
        parent.dismiss();
        AccountManager.INSTANCE.releaseLock();
    }


    public void onClickCancelDelivery() {
        // Tells the listener to drop the delivery, then closes the dialog like the other exits.
        if(parent != null && parent.getListener() != null)
            parent.getListener().onDeliveryCancelled();
        if(parent != null)
        parent.dismiss();
        AccountManager.INSTANCE.releaseLock();
    }

    /**
     * Typed text is copied into deliveryInfo before the picker opens, because the result handler
     * calls updateUI, which rewrites every field from deliveryInfo; the current date, if any, is
     * preselected and the result returns here with request code 1.
     */
    public void onClickDate() {

        SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder()
                .selectDateAndTime()
                .withActionTitle(getString(R.string.select_delivery_date))
                .withListener(this, 1);
        if(deliveryInfo != null){
            deliveryInfo.setDeliveryName(editPersonName.getText().toString().trim());
            deliveryInfo.setDeliveryAddress(editAddress.getText().toString().trim());
            deliveryInfo.setDeliveryCity(editCity.getText().toString().trim());
            deliveryInfo.setDeliveryZip(editZip.getText().toString().trim());
            deliveryInfo.setDeliveryPhone(editPhone.getText().toString().trim());
            builder.withDate(deliveryInfo.getDeliveryDate());
        }

        builder.show();
    }

    public void onPhoneChanged(boolean hasFocus) {
        // Look the customer up by phone once the field loses focus
        if (hasFocus)
            return;

        // Skips the lookup when the order already had delivery info, when offline, or when the
        // phone field is blank.
        if (order.getDeliveryInfo() != null || !MainActivity.getInstance().isConnected() || (editPhone.getText().toString().trim().length() <= 0))
            return;

        progress.setVisibility(View.VISIBLE);
        // The blocking network call runs on the IO scheduler and the results are handled on the
        // main thread, where the widgets are touched.
        Observable.<List<Customer>>create(subscriber -> {
            try {
                // The response body is passed on as is and may be null, which onNext checks.
                subscriber.onNext(Server.getInstance().getCustomerService().searchCustomers(editPhone.getText().toString().trim()).execute().body());
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Customer>>() {
                    @Override
                    public void onError(Throwable e) {
                        L.e(e);
                        // On failure the progress bar is hidden and the fields keep what was
                        // typed.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(List<Customer> list) {
                        // Only the first match is used, and its addresses are chosen in the same
                        // order as in onViewCreated.
                        if (list != null && !list.isEmpty()) {
                            Customer customer = list.get(0);
                            deliveryInfo.setDeliveryName(customer.getName());
                            if (!TextUtils.isEmpty(customer.getDeliveryAddress().trim())) {
                                deliveryInfo.setDeliveryAddress(customer.getDeliveryAddress().trim());
                                deliveryInfo.setDeliveryCity(customer.getDeliveryCity().trim());
                                deliveryInfo.setDeliveryZip(customer.getDeliveryZip().trim());
                                deliveryInfo.setDeliveryPhone(customer.getDeliveryPhone().trim());
                            } else if (!TextUtils.isEmpty(customer.getAddress().trim())) {
                                deliveryInfo.setDeliveryAddress(customer.getAddress().trim());
                                deliveryInfo.setDeliveryCity(customer.getCity().trim());
                                deliveryInfo.setDeliveryZip(customer.getZip().trim());
                                deliveryInfo.setDeliveryPhone(customer.getMobile().trim());
                            }
                            // The phone field itself is not rewritten here.
                            editPersonName.setText(deliveryInfo.getDeliveryName());
                            editAddress.setText(deliveryInfo.getDeliveryAddress());
                            editCity.setText(deliveryInfo.getDeliveryCity());
                            editZip.setText(deliveryInfo.getDeliveryZip());
                        }
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });

    }

    @Override
    public void onDialogResult(int resultCode, int requestCode, Bundle data) {
        // Only result code -1 is treated as a picked date, and the request code is not checked.
        if (resultCode == -1) {
            Date selDate = (Date) data.getSerializable("ARG_DATE");
            deliveryInfo.setDeliveryDate(selDate);
            updateUI();
        }
    }
}
