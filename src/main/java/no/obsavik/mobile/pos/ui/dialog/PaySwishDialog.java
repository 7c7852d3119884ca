/*
 * Takes a mobile number and an amount and adds a mobile payment through the numpad fragment.
 * onStart prefills the number from the active order's customer, stripping a leading "+46" or "46".
 * It prefills the amount from amountToPay, which setAmountToPay must supply before the dialog
 * starts. Text watchers on both fields rerun inputEntriesAreValid after each edit, and OK is
 * enabled only while it passes. In self-service mode the amount field is disabled and keeps its
 * prefilled value.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

/**
 * Swish payment dialog that takes a mobile number and an amount. The account lock taken on
 * creation is released when OK or Cancel is pressed.
 */
public class PaySwishDialog extends DialogFragment {

    EditText text;
    EditText amount;

    AlertDialog dialog;

    /**
     * Read only in onStart, and only when the cart has an active order; it stays null if
     * setAmountToPay was never called.
     */
    private Decimal amountToPay;

    public PaySwishDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pay_swish_dialog, null);

        builder.setView(dialogView)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    // Failures in the numpad calls are only printed, so the lock release and the
                    // dismiss that follow still run.
                    try {
                        MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType();
                        MainActivity.getInstance().getNumpadPayFragment().focusOnInputField();
                        MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AccountManager.INSTANCE.releaseLock();
                    PaySwishDialog.this.getDialog().dismiss();
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> onOkClick());

        TextView titleView = new TextView(getActivity());
        titleView.setPadding(10, 20, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);

        // Create the AlertDialog object and return it

        AccountManager.INSTANCE.lock();

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;
    }

    private void onOkClick() {
        // The number is passed as typed, without a country code added back. The amount is parsed
        // again from the field, which inputEntriesAreValid has already accepted whenever OK is
        // enabled.
        MainActivity.getInstance().getNumpadPayFragment().addSwishPayment(text.getText().toString(), Decimal.make(amount.getText().toString()),
                MainActivity.getInstance().isInSelfServiceMode());
        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Disable "OK" button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled(false);

        // Looked up through the created dialog, so text and amount are null until onStart runs.
        text = (EditText) getDialog().findViewById(R.id.swishMobileText);
        amount = (EditText) getDialog().findViewById(R.id.swishAmountText);

        String mobile = null;
        if (Cart.INSTANCE.hasActiveOrder()) {
            // The customer's own mobile takes priority over the order's customerMobile. A blank or
            // missing value falls through to the next source.
            if (Cart.INSTANCE.getOrder().getCustomer() != null && StringUtils.isNotBlank(Cart.INSTANCE.getOrder().getCustomer().getMobile())) {
                mobile = Cart.INSTANCE.getOrder().getCustomer().getMobile();
            } else if (StringUtils.isNotBlank(Cart.INSTANCE.getOrder().getCustomerMobile())) {
                mobile = Cart.INSTANCE.getOrder().getCustomerMobile();
            }
            if (StringUtils.isNotBlank(mobile)) {
                String defaultCountryCode = "+46";
                String mobileNumberWithoutCountryCode = "";
                // Examples: "+46123456789" and "46123456789" both become "123456789". A number
                // with neither prefix, such as "0123456789", leaves the field empty.
                if (mobile.startsWith(defaultCountryCode)) {
                    mobileNumberWithoutCountryCode = mobile.substring(defaultCountryCode.length());
                } else if (mobile.startsWith("46")) {
                    mobileNumberWithoutCountryCode = mobile.substring(2);
                }
                text.setText(mobileNumberWithoutCountryCode);
            }

            // The amount is shown through Decimal.toString, and inputEntriesAreValid later parses
            // it back with Decimal.make.
            if (amountToPay != null) {
                amount.setText(amountToPay.toString());
            }
        }
        text.setOnLongClickListener(v -> {
            text.selectAll();
            return false;
        });

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setEnabled(inputEntriesAreValid());
                // Moving the cursor to the end after each change keeps new input landing after the
                // last character.
                text.setSelection(text.length());
            }
        });


        // Because the amount cannot be edited here, the prefilled amount is what OK sends.
        if (MainActivity.getInstance().isInSelfServiceMode()) {
            amount.setEnabled(false);
        } else {
            amount.setOnLongClickListener(v -> {
                amount.selectAll();
                return false;
            });
            amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(inputEntriesAreValid());
                    amount.setSelection(amount.length());
                }
            });
            amount.setSelection(amount.length());
        }

        // Enable "OK" button if the edit text input complies to format requirements
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled(inputEntriesAreValid());

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private boolean inputEntriesAreValid() {
        try {
            String mobile = text.getText().toString();
            mobile = StringUtils.trimToEmpty(mobile);
            // After trimming, the number must be 7 to 15 characters long; for example, "123456789"
            // (9) passes and "12345" fails. The characters themselves are not checked.
            if (mobile.length() < 7 || mobile.length() > 15) {
                return false;
            }
            Decimal amountVal = Decimal.make(amount.getText().toString());
            // The amount must be at least 1 and below 1,000,000. For example, "0.5" and "1000000"
            // fail while "999999.99" passes. Text that Decimal.make cannot parse ends in the catch
            // and returns false.
            return amountVal.isPositive() && amountVal.isGreaterOrEqual(Decimal.ONE) && amountVal.isLess(Decimal.make(1E6));
        } catch (Exception ex) {
            return false;
        }
    }

    public void setAmountToPay(Decimal amountToPay) {
        this.amountToPay = amountToPay;
    }
}
