/*
 * Collects a pickup date and customer contact details for an order inside an
 * OrderDeliveryPickupDialog, and reports the choice through that dialog's listener. onViewCreated
 * binds views, copies the order's pickup date and contact fields, and fills blank ones from the
 * cart's customer; updateUI then writes them to the form. onClickDate saves the typed text and
 * opens a date-time picker, whose result comes back through onDialogResult, which accepts only
 * future times. Done, cancel and cancel-pickup each dismiss the parent dialog and release the
 * AccountManager lock; Done and cancel-pickup notify the listener first.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog for selecting pick-up date & time and other details for order.
 */
public class OrderPickupFragment extends Fragment implements BaseDialogFragment.DialogResultListener {

    /**
     * Day number, full month name, four-digit year and 24-hour time in the device locale; used
     * only to display pickupDate in editDate.
     */
    private final SimpleDateFormat orderDateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm", Locale.getDefault());

    /**
     * Set only by the two-argument constructor, so it stays null when the framework recreates the
     * fragment through the empty one.
     */
    private Order order;
    /**
     * Chosen pickup time, with seconds and milliseconds zeroed when it comes from the picker; Done
     * is refused while it is null.
     */
    private Date pickupDate;

    @InjectView(R.id.edit_date)
    EditText editDate;
    @InjectView(R.id.edit_customer_firstname)
    EditText editFirstName;
    @InjectView(R.id.edit_customer_lastname)
    EditText editLastName;
    @InjectView(R.id.edit_customer_email)
    EditText editEmail;
    @InjectView(R.id.edit_customer_mobile)
    EditText editMobile;
    @InjectView(R.id.button_cancel_pickup)
    View buttonCancelPickup;

    /**
     * Working copies of the contact fields: updateUI writes them to the form, and onClickDate and
     * onClickDone read the form back into them.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    /**
     * Owning dialog, used to reach its listener and to dismiss it; every use checks it for null
     * first.
     */
    private OrderDeliveryPickupDialog parent;

    /**
     * A fragment the framework recreates through this constructor finds its dialog as the parent
     * fragment; the order lives only in a field, so nothing is prefilled then.
     */
    public OrderPickupFragment() {
    }

    public OrderPickupFragment(OrderDeliveryPickupDialog parent, Order order) {
        this.parent = parent;
        this.order = order;
    }

    /**
     * Parent and order go to fields; the order is also put in the arguments bundle under
     * ARG_ORDER.
     */
    public static Fragment newInstance(OrderDeliveryPickupDialog parent, Order order) {
        OrderPickupFragment fragment = new OrderPickupFragment(parent, order);
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        arguments.putSerializable("ARG_ORDER", order);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pickup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before updateUI at the end of this method, which sets text on each
        // of them.
        ButterKnife.inject(this, view);
        // Rebuilt by the framework, the fragment finds its dialog as the parent fragment.
        if (parent == null) {
            parent = (OrderDeliveryPickupDialog) getParentFragment();
        }

        // With a null order nothing is prefilled, and updateUI hides the cancel button.
        if (order != null) {
            this.pickupDate = order.getPickupDate();
            this.firstName = order.getCustomerFirstName();
            this.lastName = order.getCustomerLastName();
            this.email = order.getCustomerEmail();
            this.mobile = order.getCustomerMobile();

            // The cart's customer only fills blanks; it is null when the cart has no order or that
            // order has no customer.
            Customer customer = Cart.INSTANCE.getOrder() != null ? Cart.INSTANCE.getOrder().getCustomer() : null;
            if (customer != null) {
                // Names are filled as a pair, and only when both are blank. For example, an order
                // with a first name and a blank last name keeps both as they are, rather than
                // mixing in the customer's last name.
                if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName)) {
                    this.firstName = customer.getFirstName();
                    this.lastName = customer.getLastName();
                }
                if (StringUtils.isBlank(email)) {
                    this.email = customer.getEmail();
                }
                if (StringUtils.isBlank(mobile)) {
                    this.mobile = customer.getMobile();
                }
            }
        }
        updateUI();
    }

    /**
     * Blank values show as empty text. The cancel-pickup button depends on the order's own pickup
     * date, not on pickupDate, so picking a new date here does not reveal it.
     */
    private void updateUI() {
        editDate.setText(pickupDate != null ? orderDateFormat.format(pickupDate) : "");
        editFirstName.setText(StringUtils.defaultIfBlank(firstName, ""));
        editLastName.setText(StringUtils.defaultIfBlank(lastName, ""));
        editEmail.setText(StringUtils.defaultIfBlank(email, ""));
        editMobile.setText(StringUtils.defaultIfBlank(mobile, ""));
        buttonCancelPickup.setVisibility(order != null && order.getPickupDate() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * With no date set it returns early and the dialog stays open. Otherwise it reads the form
     * back trimmed, sends it to the listener, dismisses the dialog and releases the lock, in that
     * order.
     */
    public void onClickDone() {
        boolean userUseAlternativeDetails = Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().isUseAlternative();
        if (!validateUserInput(userUseAlternativeDetails)) {
            return;
        }
        firstName = editFirstName.getText().toString().trim();
        lastName = editLastName.getText().toString().trim();
        email = editEmail.getText().toString().trim();
        mobile = editMobile.getText().toString().trim();

        if (parent != null && parent.getListener() != null) {
            parent.getListener().onPickupSet(pickupDate, firstName, lastName, email, mobile);
        }
        if (parent != null) {
            parent.dismiss();
        }
        AccountManager.INSTANCE.releaseLock();
    }

    /**
     * Shows a toast and returns false when no pickup date has been chosen; otherwise it returns
     * true.
     */
    private boolean validateUserInput(boolean userUseAlternativeDetails) {
        if (pickupDate == null) {
            Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * A date is valid only when it is strictly later than the current time; null is invalid.
     */
    @SuppressWarnings("SameParameterValue")
    private boolean isValidDate(Date date) {
        if (date == null) {
            return false;
        }
        Date currentDate = new Date();
        return date.after(currentDate);
    }

    /**
     * Closes without calling the listener, so no pickup change is reported; the lock is still
     * released.
     */
    public void onClickCancel() {
        if (parent != null) {
            parent.dismiss();
        }
        AccountManager.INSTANCE.releaseLock();
    }

    /**
     * Tells the listener the pickup is cancelled, then closes and releases the lock like the other
     * buttons.
     */
    public void onClickCancelPickup() {
        if (parent != null && parent.getListener() != null) {
            parent.getListener().onPickupCancelled();
        }
        if (parent != null) {
            parent.dismiss();
        }
        AccountManager.INSTANCE.releaseLock();

    }

    /**
     * Opens the picker with this fragment as result listener and request code 1, starting from the
     * current pickupDate when one is set.
     */
    public void onClickDate() {
        SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder()
                .selectDateAndTime()
                .withActionTitle(getString(R.string.select_pickup_date))
                .withListener(this, 1);

        if (pickupDate != null) {
            builder.withDate(pickupDate);
        }
        // store text field values, in case they are not clicked after.
        firstName = editFirstName.getText().toString().trim();
        lastName = editLastName.getText().toString().trim();
        email = editEmail.getText().toString().trim();
        mobile = editMobile.getText().toString().trim();

        builder.show();
    }

    @Override
    public void onDialogResult(int resultCode, int dialogCode, Bundle data) {
        // Any result other than RESULT_OK leaves the date unchanged; dialogCode is not checked.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // The picked date is read from the result bundle under ARG_DATE.
        Date value = (Date) data.getSerializable("ARG_DATE");

        Calendar cal = Calendar.getInstance();
        cal.setTime(value);
        // Reset time to start of minute
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        value = cal.getTime();
        // For example, if the time is now 14:30:20 and 14:30 is picked, it becomes 14:30:00, which
        // is not after now, so it is refused with a toast; a pick of 14:31 is accepted and shown.
        if (isValidDate(value)) {
            pickupDate = value;
            updateUI();
        } else {
            Toast.makeText(getActivity(), "Please select valid date", Toast.LENGTH_SHORT).show();
        }
    }
}
