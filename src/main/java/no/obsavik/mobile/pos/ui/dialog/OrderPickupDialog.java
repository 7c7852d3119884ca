/*
 * Sets or cancels an order's pickup date and the customer's contact details. show locks the
 * AccountManager and passes the order and the listener fragment's tag as arguments. onCreateDialog
 * copies the order's values into fields, binds the views and fills them in. The date field opens
 * SelectDateTimeDialog, whose result comes back through onDialogResult. Done (only once a date is
 * chosen), Cancel and Cancel pickup each close the dialog and release the lock, and the listener
 * is looked up by tag each time it is needed.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class OrderPickupDialog extends DialogFragment implements BaseDialogFragment.DialogResultListener {

	/**
	 * These view fields are filled by OrderPickupDialog$$ViewInjector.inject.
	 */
	EditText editDate;
	EditText editFirstName;
	EditText editLastName;
	EditText editEmail;
	EditText editMobile;
	View buttonCancelPickup;

	/**
	 * Working copy of the date, set from the order or from a picker result that passes
	 * isValidDate.
	 */
	private Date pickupDate;
	private String firstName, lastName, email, mobile;
	/**
	 * Day without padding, full month name, year and 24-hour time, in the device locale.
	 */
	private final SimpleDateFormat orderDateFormat = new SimpleDateFormat("d MMMM yyyy HH:mm", Locale.getDefault());
	private Order order;
	
	/**
	 * The listener must be a Fragment with a tag, because only its tag is stored and getListener
	 * finds it again by that tag. The lock taken here is released on each button path.
	 */
	public static <T extends Fragment & PickupDialogListener> void show(FragmentManager fragmentManager, Order order, T listenerFragment) {
        AccountManager.INSTANCE.lock();

        final OrderPickupDialog dialog = new OrderPickupDialog();
		Bundle args = new Bundle();
		args.putSerializable("ARG_ORDER", order);
		args.putString("ARG_LISTENER_TAG", listenerFragment.getTag());
		dialog.setArguments(args);
		dialog.show(fragmentManager, "ORDER_PICKUP_DIALOG");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		this.order = (Order)args.getSerializable("ARG_ORDER");

		if (order != null) {
			pickupDate = order.getPickupDate();
			firstName = order.getCustomerFirstName();
			lastName = order.getCustomerLastName();
			email = order.getCustomerEmail();
			mobile = order.getCustomerMobile();
		}

    	final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pickup, null);
    	// Binding must come before updateUI, which writes to the bound fields.
    	ButterKnife.inject(this, view);
        updateUI();

    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setView(view);
		// With cancel disabled, back and outside taps can't close the dialog, so it only closes
		// through the buttons, and each of them releases the lock.
		setCancelable(false);

    	return builder.create();
	}
	
	private void updateUI() {
        editDate.setText(pickupDate != null ? orderDateFormat.format(pickupDate) : "");
		editFirstName.setText(StringUtils.defaultIfBlank(firstName, ""));
		editLastName.setText(StringUtils.defaultIfBlank(lastName, ""));
		editEmail.setText(StringUtils.defaultIfBlank(email, ""));
		editMobile.setText(StringUtils.defaultIfBlank(mobile, ""));
		// This follows the order's stored pickup date, not a newly picked one, so Cancel pickup
		// shows only for orders that already had a pickup.
		buttonCancelPickup.setVisibility(order.getPickupDate() != null ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
	}

	public void onClickDone() {
		final Cart cart = Cart.INSTANCE;
		final boolean validationResult = validateUserInput(cart.getOrder() != null && cart.getOrder().isUseAlternative());

		if (validationResult) {
            // Values are trimmed before they reach the listener.
            firstName = editFirstName.getText().toString().trim();
            lastName = editLastName.getText().toString().trim();
            email = editEmail.getText().toString().trim();
            mobile = editMobile.getText().toString().trim();

            final PickupDialogListener listener = getListener();
            if (listener != null) {
                listener.onPickupSet(pickupDate, firstName, lastName, email, mobile);
            }
            // When validation fails the dialog stays open and the lock stays held.
            dismiss();
            AccountManager.INSTANCE.releaseLock();
        }
	}

	private boolean validateUserInput(boolean hasBooking) {
		if (pickupDate == null) {
			Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_SHORT).show();
			return false;
		}

        return true;
	}
	
	/**
	 * Accepts only dates strictly later than the current moment. Null is rejected.
	 */
	private boolean isValidDate(Date date) {
        if (date == null)
            return false;

        return date.after(new Date());
	}
	
	public void onClickCancel() {
		dismiss();
        AccountManager.INSTANCE.releaseLock();
	}
	
	public void onClickCancelPickup() {
        final PickupDialogListener listener = getListener();
        if (listener != null) {
            listener.onPickupCancelled();
        }
		dismiss();
        AccountManager.INSTANCE.releaseLock();
	}
	
	public void onClickDate() {
		final SelectDateTimeDialog.Builder builder = new SelectDateTimeDialog.Builder()
				.selectDateAndTime()
				.withActionTitle(getString(R.string.select_pickup_date))
				.withListener(this, 1);

		if (pickupDate != null)
			builder.withDate(pickupDate);

        // Typed text is saved first because onDialogResult calls updateUI, which rewrites every
        // field from these values. Without this step the user's edits would be lost.
        firstName = editFirstName.getText().toString().trim();
        lastName = editLastName.getText().toString().trim();
        email = editEmail.getText().toString().trim();
        mobile = editMobile.getText().toString().trim();

		builder.show();
	}
	
	@Override
	public void onDialogResult(int resultCode, int requestCode, Bundle data) {
		if (resultCode == Activity.RESULT_OK) {
			final Date selectedDate = (Date)data.getSerializable("ARG_DATE");

			Calendar cal = Calendar.getInstance();
			cal.setTime(selectedDate);
			// Seconds and milliseconds are zeroed, so 14:30:45.123 becomes 14:30:00.000. A time
			// within the current minute can therefore fail isValidDate.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Date date = cal.getTime();

			if (isValidDate(date)) {
				pickupDate = date;
				updateUI();
			}
			else
				Toast.makeText(getActivity(), "Please select valid date", Toast.LENGTH_SHORT).show();
		}
	}

    private PickupDialogListener getListener() {
    	final FragmentManager fragmentManager = MainActivity.getInstance().getSupportFragmentManager();
		// Returns null when no fragment has the stored tag. A fragment with that tag that does not
		// implement the interface makes the cast throw ClassCastException.
		return  ((PickupDialogListener)fragmentManager.findFragmentByTag(getArguments().getString("ARG_LISTENER_TAG")));
    }

	public interface PickupDialogListener {
		void onPickupSet(Date pickupDate, String firstName, String lastName, String email, String mobile);
		void onPickupCancelled();
	}
}
