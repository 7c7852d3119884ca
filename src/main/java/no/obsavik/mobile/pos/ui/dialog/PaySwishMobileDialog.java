/*
 * Shows a dialog that cannot be cancelled, for taking a Swish payment by mobile number for a given
 * amount. show adds at most one instance, found by its tag. onCreateDialog inflates the form,
 * binds views, prefills the mobile number and amount from the cart, and wires the close, pay and
 * QR-code buttons. onStart sizes the window on larger screens, clears the secondary display's QR
 * code and focuses the amount. Pay validates both fields, hands the payment to MainActivity's
 * numpad pay fragment, and releases the account lock before dismissing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class PaySwishMobileDialog extends DialogFragment {

    @InjectView(R.id.form_holder)
    LinearLayout formHolder;

    @InjectView(R.id.mobile_label)
    TextInputLayout mobileLayout;

    @InjectView(R.id.mobile_value)
    TextInputEditText etMobile;

    @InjectView(R.id.decimal_label)
    TextInputLayout decimalLayout;

    @InjectView(R.id.decimal_value)
    TextInputEditText etDecimal;

    @InjectView(R.id.btn_mode_qrcode)
    Button btnQrCodeMode;

    @InjectView(R.id.button_cancel)
    Button btnClose;

    @InjectView(R.id.button_pay)
    Button btnPay;
    /**
     * Amount to charge; set only through the one-argument constructor, so it is null in a
     * recreated instance.
     */
    Decimal amountToPay;

    /**
     * Used when the system recreates the fragment; amountToPay is then null and the dialog is
     * dismissed in onStart.
     */
    public PaySwishMobileDialog() {
    }

    public PaySwishMobileDialog(Decimal amountToPay) {
        this.amountToPay = amountToPay;
    }

    /**
     * Returns the existing dialog when one with this tag is already added, so repeated calls do
     * not stack dialogs. commit schedules the add. An exception is printed, and null is returned
     * if it happened before the fragment was created.
     */
    public static PaySwishMobileDialog show(FragmentManager fm, Decimal amountToPay) {
        PaySwishMobileDialog fragment = null;

        try {
            Fragment prev = fm.findFragmentByTag("PaySwishMobileDialog");
            if (prev != null && prev.isAdded()) {
                return (PaySwishMobileDialog) prev;
            }

            FragmentTransaction ft = fm.beginTransaction();
            fragment = new PaySwishMobileDialog(amountToPay);

            ft.add(fragment, "PaySwishMobileDialog");

            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.pay_swish_mobile_dialog, null);

        // inject views
        ButterKnife.inject(this, v);


        // PRE-FILL EXISTING DATA
        // --------------------------------------------------------------------
        String cartMobileNumber = null;
        Cart cart = Cart.INSTANCE;
        // Prefill runs only when the cart has an active order. The customer's mobile takes
        // priority over the order's own mobile when it is not blank.
        if (cart.hasActiveOrder()) {
            if (cart.getOrder().getCustomer() != null && StringUtils.isNotBlank(cart.getOrder().getCustomer().getMobile())) {
                cartMobileNumber = cart.getOrder().getCustomer().getMobile();
            } else if (StringUtils.isNotBlank(cart.getOrder().getCustomerMobile())) {
                cartMobileNumber = cart.getOrder().getCustomerMobile();
            }
            // remove prefix
            if (StringUtils.isNotBlank(cartMobileNumber)) {
                // Strips the country prefix, so "+46" or "46" followed by nine digits leaves the
                // nine digits. A number with neither prefix is cleared to empty rather than shown.
                if (cartMobileNumber.startsWith("+46")) {
                    cartMobileNumber = cartMobileNumber.substring(3);
                } else if (cartMobileNumber.startsWith("46")) {
                    cartMobileNumber = cartMobileNumber.substring(2);
                } else {
                    cartMobileNumber = "";
                }
                // set mobile text
                etMobile.setText(cartMobileNumber);
            }

            // The amount is prefilled only inside the active-order branch, so without a cart order
            // the amount field starts empty.
            if (amountToPay != null) {
                etDecimal.setText(amountToPay.toString());
            }
        }

        // A long press selects the whole number; returning false lets the default long-click
        // handling run as well.
        etMobile.setOnLongClickListener(v1 -> {
            etMobile.selectAll();
            return false;
        });

        // In self-service mode the amount cannot be edited. Otherwise it gets the same select-all
        // long press, and the cursor moves to the end of the prefilled text.
        if (MainActivity.getInstance().isInSelfServiceMode()) {
            etDecimal.setEnabled(false);
        } else {
            etDecimal.setOnLongClickListener(v1 -> {
                etDecimal.selectAll();
                return false;
            });
            etDecimal.setSelection(etDecimal.length());
        }

        // Restores the numpad pay fragment's payment type and input focus and tells it the payment
        // was dismissed, then closes; no payment is added.
        btnClose.setOnClickListener(view -> {
            MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType();
            MainActivity.getInstance().getNumpadPayFragment().focusOnInputField();
            MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
            PaySwishMobileDialog.this.dismiss();
        });

        btnPay.setOnClickListener(view -> submitForm());

        // Switches to the QR-code dialog with the same amount, dismissing this one first.
        btnQrCodeMode.setOnClickListener(view -> {
            PaySwishMobileDialog.this.dismiss();
            PaySwishQrCodeDialog.show(MainActivity.getInstance().getSupportFragmentManager(), amountToPay);
        });


        builder.setView(v);

        Dialog dialog = builder.create();
        // Outside touches, back and fragment-level cancel are all disabled, so the dialog closes
        // only through its buttons or dismiss calls.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A recreated instance has no amount, so it is closed at once, before any window changes.
        if (amountToPay == null) {
            dismiss();
            return;
        }

        // On screens not classed as normal, the window is set to 40% of the display width (a 1920
        // px display gives 768 px) and centred; errors here are printed and ignored.
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                int valueInPixels = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                getDialog().getWindow().setLayout(valueInPixels, FrameLayout.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Cancel second screen (if swish qr active)
        MainActivity.getInstance().sendQrCodeToSecondaryDisplay(null);

        // Focusing and selecting the amount lets typing replace the prefilled value.
        etDecimal.requestFocus();
        etDecimal.selectAll();

        //Wrap the dialog window callback to intercept user interaction
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }


    /**
     * Checks the amount first, then the mobile number; the first failure sets an error on its
     * layout and stops. The mobile must be 7 to 15 characters after trimming, so 9 passes and 6
     * fails. Any exception thrown during the checks is reported as invalid input on the amount
     * field.
     */
    private boolean validateInput() {
        try {
            decimalLayout.setError("");
            Decimal value = Decimal.make(etDecimal.getText().toString());
            if (value.isNegative()) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            } else if (!Utilities.validateDecimal(value)) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                return false;
            }
            mobileLayout.setError("");
            String mobile = StringUtils.trimToEmpty(etMobile.getText().toString());
            if (mobile.length() < 7 || mobile.length() > 15) {
                mobileLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
                return false;
            }
        } catch (Exception e) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }
        return true;
    }

    private void submitForm() {
        // Moves focus away from the inputs before they are read.
        formHolder.requestFocus();

        try {
            // short pause after moving the focus
            Thread.sleep(50);
        } catch (InterruptedException e1) {
            // An interrupt during the pause is rethrown as an unchecked exception.
            throw new RuntimeException(e1);
        }
        if (!validateInput()) {
            return;
        }
        // The mobile text goes over as typed, not trimmed, and the amount is parsed again from the
        // field; the self-service flag is passed along.
        MainActivity.getInstance().getNumpadPayFragment().addSwishPayment(etMobile.getText().toString(), Decimal.make(etDecimal.getText().toString()), MainActivity.getInstance().isInSelfServiceMode());
        // The lock is released and the dialog dismissed only after the payment is handed over; a
        // failed validation leaves both untouched.
        AccountManager.INSTANCE.releaseLock();
        this.dismiss();
    }


}
