/*
 * Takes a mobile number and an amount and adds a mobile payment through the numpad fragment.
 * onStart prefills the number from the active order's customer, cutting a "+47" or "47" prefix
 * down to eight characters. It prefills the amount from amountToPay, which setAmountToPay supplies
 * before the dialog starts. Text watchers on both fields rerun inputEntriesAreValid after each
 * edit, and OK is enabled only while it passes. In self-service mode the amount field is disabled
 * and keeps its prefilled value.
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
 * Vipps payment dialog that takes an eight character mobile number and an amount. Takes the
 * account lock on creation and releases it on OK or Cancel.
 */
public class PayVippsDialog extends DialogFragment {

    EditText text;
    EditText amount;

    AlertDialog dialog;

    /**
     * Read only in onStart, and only when the cart has an active order; it stays null if
     * setAmountToPay was never called.
     */
    private Decimal amountToPay;

    public PayVippsDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pay_vipps_dialog, null);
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
                    PayVippsDialog.this.getDialog().dismiss();
                })
                .setPositiveButton(R.string.ok, (dialog, which) -> onOkClick());

        TextView titleView = new TextView(getActivity());
        titleView.setPadding(10, 20, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(20);
        titleView.setTextColor(Color.BLACK);

        AccountManager.INSTANCE.lock();

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;
    }

    private void onOkClick() {
        // The number is passed as typed, and the amount is parsed again from the field.
        // inputEntriesAreValid has already accepted both whenever OK is enabled.
        MainActivity.getInstance().getNumpadPayFragment().addVippsPayment(text.getText().toString(), Decimal.make(amount.getText().toString()), MainActivity.getInstance().isInSelfServiceMode());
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
        text = (EditText) getDialog().findViewById(R.id.vippsMobileText);
        amount = (EditText) getDialog().findViewById(R.id.vippsAmountText);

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
                // Examples: "+4712345678" (11 characters) and "4712345678" (10) both become
                // "12345678", and any 8-character value is kept. Any other length clears the
                // field, so "+46123456789" shows empty.
                if (mobile.length() == 11 && mobile.startsWith("+47")) {
                    mobile = mobile.substring(3);
                } else if (mobile.length() == 10 && mobile.startsWith("47")) {
                    mobile = mobile.substring(2);
                } else if (mobile.length() != 8) {
                    mobile = "";
                }

                text.setText(mobile);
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
            // After trimming, exactly 8 characters are required; "12345678" passes, while
            // "1234567" and "123456789" fail. The characters themselves are not checked.
            if (mobile.length() != 8) {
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

    /**
     * Only onStart reads this value, so it must be set before the dialog starts to appear in the
     * amount field.
     */
    public void setAmountToPay(Decimal amountToPay) {
        this.amountToPay = amountToPay;
    }
}
