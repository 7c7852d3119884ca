/*
 * Shows a modal dialog for setting a discount on the cart's selected order line, either as a
 * percent or as an amount. The two input fields mirror each other through text watchers, with
 * lineTotal (the line plus its components, undiscounted) as the base. Only the field whose radio
 * button is active has its watcher attached, so writing the mirrored value into the other field
 * does not echo back. OK, a preset button, or Done/Enter in a field runs applyDiscount, which
 * updates the Cart, saves the order and refreshes the cart view. Each of those paths and Cancel
 * dismisses the dialog and releases the AccountManager lock taken in onStart.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.math.BigDecimal;
import java.math.RoundingMode;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class OrderLineDiscountDialog extends DialogFragment {

    private RadioButton percentRB;
    private RadioButton amountRB;

    private EditText percent;
    private EditText amount;

    private Button discountOption1;
    private Button discountOption2;
    private Button discountOption3;

    private Button btnOk;
    private Button btnCancel;

    private TextView original_total;

    /**
     * Undiscounted total of the selected line plus its components, set in onCreateDialog; it is
     * the base for converting between percent and amount.
     */
    private Decimal lineTotal = Decimal.ZERO;

    /**
     * Index 0 is set to zero; indexes 1 to 3 hold the three preset percentages read from
     * parameters and shown on the preset buttons.
     */
    private final Double[] discountOptions = new Double[4];

    private enum DISCOUNT_TYPE {PERCENT, AMOUNT}

    /**
     * Attached to the percent field only while percent mode is on; it clamps the value to 100 and
     * rewrites the amount field from it.
     */
    private final TextWatcher percentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // If the text cannot be parsed, the exception is printed and the caret move and
                // mirroring below still run.
                Decimal currentDiscount = Decimal.make(percent.getText().toString());

                if (currentDiscount.isGreater(Decimal.HUNDRED)) {
                    // Setting the text fires this watcher again with 100, which passes the check,
                    // so the clamp settles after one nested call.
                    percent.setText(Decimal.HUNDRED.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the caret after the last character, including after the clamp replaced the
            // text.
            setSelectionToEnd(percent);
            updatePercentDiscount();
        }
    };

    /**
     * Attached to the amount field only while amount mode is on; it caps the amount at lineTotal
     * and rewrites the percent field from it.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                Decimal currentDiscount = Decimal.make(amount.getText().toString());

                // For example, with lineTotal 200 an entry of 250 is replaced by 200.
                if (currentDiscount.isGreater(lineTotal)) {
                    amount.setText(lineTotal.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setSelectionToEnd(amount);
            updateAmountDiscount();
        }
    };

    public OrderLineDiscountDialog() {
        // Required empty public constructor
    }

    /**
     * Adds the dialog to the fragment manager under a fixed tag, or returns the instance already
     * added under that tag so a second call does not stack another dialog. On an exception it
     * prints it and returns whatever was assigned, which can be null.
     */
    static public OrderLineDiscountDialog show(FragmentManager fragmentManager) {
        OrderLineDiscountDialog dialog = null;
        try {
            Fragment prev = fragmentManager.findFragmentByTag("OrderLineDiscountDialog");
            if (prev != null && prev.isAdded()) {
                return (OrderLineDiscountDialog) prev;
            }
            FragmentTransaction ft = fragmentManager.beginTransaction();
            dialog = new OrderLineDiscountDialog();
            ft.add(dialog, "OrderLineDiscountDialog");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Held until OK, Cancel, a preset button or Done/Enter releases it.
        AccountManager.INSTANCE.lock();

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // On layouts other than normal the window is fixed at 600 pixels wide and sized to
                // content in height.
                getDialog().getWindow().setLayout(600, WindowManager.LayoutParams.WRAP_CONTENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Back presses and outside touches cannot close the dialog, so it only closes through the
        // paths that also release the lock.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());

        // Percent mode is active after onCreateDialog, so the percent field takes focus and the
        // soft keyboard opens for it.
        percent.requestFocusFromTouch();

        Utilities.showSoftKeyboard(MainActivity.getInstance());
    }

    /**
     * Reads Cart.selectedLine without a null check, so a line must be selected before the dialog
     * is shown.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.orderline_discount_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        percentRB = view.findViewById(R.id.order_discount_percent);
        amountRB = view.findViewById(R.id.order_discount_amount);

        original_total = view.findViewById(R.id.original_order_total);

        percent = view.findViewById(R.id.percent_input);
        amount = view.findViewById(R.id.amount_input);

        discountOption1 = view.findViewById(R.id.discountOption1);
        discountOption2 = view.findViewById(R.id.discountOption2);
        discountOption3 = view.findViewById(R.id.discountOption3);

        btnOk = view.findViewById(R.id.button_ok);
        btnCancel = view.findViewById(R.id.button_cancel);

        // Dismissal and lock release happen whether or not applyDiscount accepted the value, for
        // example after the not-allowed toast.
        btnOk.setOnClickListener(v -> {
            applyDiscount();
            OrderLineDiscountDialog.this.dismiss();
            AccountManager.INSTANCE.releaseLock();
        });

        btnCancel.setOnClickListener(v -> {
            OrderLineDiscountDialog.this.dismiss();
            AccountManager.INSTANCE.releaseLock();
        });

        setRadioGroupOnChangeListener();

        // Called with false, these leave no watcher attached but install the Done/Enter listeners
        // on both fields.
        setPercentChangeListener(false);
        setAmountChangeListener(false);

        // Toggling runs the checked-change listener; when percent becomes checked it enables the
        // percent field, attaches its watcher and disables the amount field.
        percentRB.toggle();

        // data prep for discount options
        {
            discountOptions[0] = 0d;
            // The strings "5", "10" and "15" are used when the parameters are absent.
            discountOptions[1] = Double.valueOf(DbAPI.Parameters.getString("POS_DISCOUNT_OPTION_1", "5"));
            discountOptions[2] = Double.valueOf(DbAPI.Parameters.getString("POS_DISCOUNT_OPTION_2", "10"));
            discountOptions[3] = Double.valueOf(DbAPI.Parameters.getString("POS_DISCOUNT_OPTION_3", "15"));

            // A preset of 15.0 is labelled "15%" and 7.5 as "7.5%".
            discountOption1.setText(String.format("%s%%", pretifyDouble(Decimal.make(discountOptions[1]).toBigDecimal())));
            discountOption2.setText(String.format("%s%%", pretifyDouble(Decimal.make(discountOptions[2]).toBigDecimal())));
            discountOption3.setText(String.format("%s%%", pretifyDouble(Decimal.make(discountOptions[3]).toBigDecimal())));

            discountOption1.setOnClickListener(v -> applyDiscountOption(Decimal.make(discountOptions[1])));
            discountOption2.setOnClickListener(v -> applyDiscountOption(Decimal.make(discountOptions[2])));
            discountOption3.setOnClickListener(v -> applyDiscountOption(Decimal.make(discountOptions[3])));
        }

        // For example, a line of 100 with components of 30 and 20 gives a base of 150.
        lineTotal = Cart.selectedLine.getAmountWithoutDiscount();

        if (Cart.selectedLine.getComponents() != null) {
            for (OrderLine c : Cart.selectedLine.getComponents()) {
                lineTotal = lineTotal.add(c.getAmountWithoutDiscount());
            }
        }

        original_total.setText(getString(R.string.original_total) + ": " + lineTotal.toString());

        setCancelable(false);

        return dialog;
    }

    /**
     * Writes the preset into the percent field, so the watcher mirrors it into the amount field,
     * then applies, dismisses and releases the lock in one click.
     */
    private void applyDiscountOption(Decimal discountPostfix) {
        setToggled(DISCOUNT_TYPE.PERCENT, true);
        amountRB.setChecked(false);

        percent.setText(pretifyDouble(discountPostfix.toBigDecimal()));

        applyDiscount();

        OrderLineDiscountDialog.this.dismiss();
        AccountManager.INSTANCE.releaseLock();
    }

    /**
     * Builds a Discount from whichever field is active and applies it to Cart.selectedLine, then
     * saves the order and refreshes the cart view. Returns early, without saving or refreshing,
     * when no line is selected or the account may not give this discount.
     */
    protected void applyDiscount() {

        if (Cart.selectedLine == null) {
            return;
        }

        Decimal discountValue;
        // Same meaning as Discount's type: 0 is percent, 1 is amount.
        int discountType = 0; // 0 - percent, 1 - amount

        if (percentRB.isChecked()) {
            discountValue = Decimal.make(percent.getText().toString().trim());
            discountType = 0;
        } else {
            discountValue = Decimal.make(amount.getText().toString().trim());
            discountType = 1;
        }

        // A zero or negative entry passes null to addDiscount instead of building a Discount.
        if (discountValue.isPositive()) {

            OrderLine line = Cart.selectedLine;

            if (AccountManager.INSTANCE.getAccount() != null) {

                // Both the account flag and the Cart's rule for this line must allow a discount;
                // account checks are skipped entirely when no account is set.
                boolean allowDiscount = AccountManager.INSTANCE.getAccount().isAllowDiscount();

                if (!Cart.INSTANCE.allowDiscount(line)) {
                    allowDiscount = false;
                }

                // Holds the discount as a percent so it can be compared with the account's
                // maximum.
                Decimal contextualDiscount = Decimal.make(discountValue.toDouble());

                if (discountType == 1) {
                    Decimal totalOrderLineAmountWithoutDiscount = Cart.INSTANCE.getTotalOrderLineAmountWithoutDiscount(line);

                    contextualDiscount = Decimal.ZERO;

                    // For example, an amount of 30 on a line total of 200 is 15 percent; a zero
                    // total gives 0 percent.
                    if (!totalOrderLineAmountWithoutDiscount.isZero()) {
                        contextualDiscount = Decimal.make(
                                (discountValue.toDouble() / totalOrderLineAmountWithoutDiscount.toDouble())
                                        * 100
                        );
                    }
                }

                // With a maximum of 10, that 15 percent shows the toast and nothing is saved.
                if (!allowDiscount || contextualDiscount.isGreater(AccountManager.INSTANCE.getAccount().getDiscountMax())) {
                    Toast.makeText(MainActivity.getInstance(), R.string.discount_not_allowed, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // When the value fails validation a warning dialog is shown, no Discount is built, and
            // the order is still saved and refreshed below.
            if (!Utilities.validateDecimal(discountValue)) {
                DecimalWarningDialog.show(this, discountValue);
            } else {
                // Both product prices are set to the line's current price before the discount is
                // attached.
                line.getProduct().setPrice(line.getPrice());
                line.getProduct().setAlternativePrice(line.getPrice());

                Discount discount = new Discount();

                discount.setType(discountType);

                // percent
                if (discountType == 0) {
                    discount.setPercent(discountValue);
                    // The amount is derived from the line price, the percent and the quantity.
                    discount.setAmount(Discount.calculateDiscount(line.getPrice(), discountValue, line.getQuantity()));

                    Cart.INSTANCE.addDiscount(discount);
                } else {
                    // The amount path stores the given amount and its percent equivalent, marks
                    // the price as manual and records a LINE_DISCOUNT_CHANGED event; the percent
                    // path records no event.
                    Decimal totalOrderLineAmountWithoutDiscount = Cart.INSTANCE.getTotalOrderLineAmountWithoutDiscount(line);

                    discount.setPercent(!totalOrderLineAmountWithoutDiscount.isZero() ?
                            Decimal.make((discountValue.toDouble() / totalOrderLineAmountWithoutDiscount.toDouble()) * 100) :
                            Decimal.ZERO
                    );
                    discount.setAmount(discountValue);

                    line.setManualPrice(true);

                    Cart.INSTANCE.reassignDiscountAmount(line, discount);

                    EventAPI.orderLineEvent(
                            PosEventAction.LINE_DISCOUNT_CHANGED,
                            Cart.INSTANCE.getOrder(),
                            line
                    );
                }
            }
        } else {
            Cart.INSTANCE.addDiscount(null);
        }

        // A save failure is logged and the view is still refreshed.
        try {
            DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
        } catch (Exception e) {
            L.e(e);
        }

        MainActivity.getInstance().getCartFragment().refreshCart();
        MainActivity.getInstance().getCartFragment().refreshFragmentView();
    }

    /**
     * The two radio buttons are made exclusive by hand: checking one unchecks the other, and the
     * resulting unchecked callback is ignored.
     */
    private void setRadioGroupOnChangeListener() {
        percentRB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setToggled(DISCOUNT_TYPE.PERCENT, true);
                amountRB.setChecked(false);
            }
        });

        amountRB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setToggled(DISCOUNT_TYPE.AMOUNT, true);
                percentRB.setChecked(false);
            }
        });
    }

    /**
     * Turning one mode on always turns the other off through a nested call with false, which does
     * not recurse further.
     */
    private void setToggled(DISCOUNT_TYPE discountType, boolean isToggled) {
        switch (discountType) {
            case PERCENT: {

                percent.setEnabled(isToggled);
                setPercentChangeListener(isToggled);

                if (isToggled) {
                    setToggled(DISCOUNT_TYPE.AMOUNT, false);
                    percent.requestFocus();

                    // Posted so the selection is applied after the focus change is handled; the
                    // final effect is the whole text selected, so typing replaces it.
                    percent.post(() -> {
                        setSelectionToEnd(percent);
                        selectAll(percent);
                    });
                }
            }
            break;

            case AMOUNT: {

                amount.setEnabled(isToggled);
                setAmountChangeListener(isToggled);

                if (isToggled) {
                    setToggled(DISCOUNT_TYPE.PERCENT, false);
                    amount.requestFocus();

                    amount.post(() -> {
                        setSelectionToEnd(amount);
                        selectAll(amount);
                    });
                }
            }
            break;
        }
    }

    /**
     * Adds or removes the percent watcher, and installs the Done/Enter listener on every call
     * whatever the flag.
     */
    public void setPercentChangeListener(boolean isEnabled) {
        if (isEnabled) {
            percent.addTextChangedListener(percentWatcher);
        } else {
            percent.removeTextChangedListener(percentWatcher);
        }

        // Done from the keyboard or an Enter key event applies, dismisses and releases the lock,
        // and returns true to consume the action.
        percent.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                applyDiscount();

                OrderLineDiscountDialog.this.dismiss();
                AccountManager.INSTANCE.releaseLock();
                return true;
            }
            return false;
        });
    }

    public void setAmountChangeListener(boolean isEnabled) {
        if (isEnabled) {
            amount.addTextChangedListener(amountWatcher);
        } else {
            amount.removeTextChangedListener(amountWatcher);
        }

        amount.setOnEditorActionListener((v, actionId, event) -> {
            L.d("actionId = " + actionId);
            L.d("event = " + event);
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                applyDiscount();

                OrderLineDiscountDialog.this.dismiss();
                AccountManager.INSTANCE.releaseLock();
                return true;
            }
            return false;
        });

    }

    private void updatePercentDiscount() {
        try {
            // For example, lineTotal 200 and 15 percent set the amount field to 30.
            Decimal newDiscountPercent = lineTotal.multiply(Decimal.make(percent.getText().toString())).divide(Decimal.HUNDRED);
            amount.setText(newDiscountPercent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from parsing or dividing is printed and the percent field keeps its old text.
     */
    private void updateAmountDiscount() {
        try {
            Decimal newDiscountAmount = Decimal.make(amount.getText().toString());
            // For example, an amount of 50 on lineTotal 200 sets the percent field to 25.
            percent.setText(newDiscountAmount.multiply(Decimal.HUNDRED).divide(lineTotal).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSelectionToEnd(EditText editText) {
        editText.setSelection(editText.getText().toString().length());
    }

    private void selectAll(EditText editText) {
        editText.selectAll();
    }

    /**
     * Drops the fractional part only when it is zero, so 15.00 becomes "15" while 7.50 is printed
     * as is.
     */
    private String pretifyDouble(BigDecimal value) {
        final BigDecimal[] split = value.divideAndRemainder(BigDecimal.ONE);
        if (split[1].compareTo(BigDecimal.ZERO) == 0)
            return value.setScale(0, RoundingMode.HALF_UP).toPlainString();
        else
            return value.toPlainString();
    }
}
