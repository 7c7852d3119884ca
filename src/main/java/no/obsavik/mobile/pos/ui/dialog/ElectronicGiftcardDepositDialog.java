/*
 * Asks for the deposit amount of an electronic gift card order line and, when a fee product is
 * given, shows its price in a fee field. Confirm checks the amount, writes it as the selected cart
 * line's price, adds the fee product as a line, makes the order read-only and switches the cart to
 * its pay view. Cancel removes the selected line instead. show takes the AccountManager lock, and
 * both buttons release it before dismissing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class ElectronicGiftcardDepositDialog extends DialogFragment {

    /**
     * May be null; the fee field is shown and a fee line added only when it is set.
     */
    Product feeProduct;

    Button btnOk;
    Button btnCancel;
    TextInputEditText etDeposit;
    TextInputLayout depositLayout;
    TextInputEditText etFee;
    TextInputLayout feeLayout;

    OrderLine line;

    /**
     * Takes the account lock before anything else, even when an already-added fragment is returned
     * or the transaction throws.
     */
    public static ElectronicGiftcardDepositDialog show(FragmentManager fragmentManager, OrderLine line, Product feeProduct) {
        AccountManager.INSTANCE.lock();
        ElectronicGiftcardDepositDialog dialogFragment = null;
        try {
            Fragment prev = fragmentManager.findFragmentByTag("ElectronicGiftcardDepositDialog");
            if (prev != null && prev.isAdded()) {
                return (ElectronicGiftcardDepositDialog) prev;
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();
            dialogFragment = new ElectronicGiftcardDepositDialog(line, feeProduct);
            ft.add(dialogFragment, "ElectronicGiftcardDepositDialog");
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dialogFragment;
    }

    public ElectronicGiftcardDepositDialog(OrderLine line, Product feeProduct) {
        this.line = line;
        this.feeProduct = feeProduct;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.electronic_giftcard_deposit, null);
        // Binds the button and field members from the inflated view; they must be set before the
        // fee and button setup below.
        ButterKnife.inject(this, view);

        builder.setView(view);

        // Shows and enables the fee field, filled with the fee product's price.
        if (feeProduct != null) {
            feeLayout.setVisibility(View.VISIBLE);
            etFee.setEnabled(true);
            etFee.setText(feeProduct.getPrice().toString());
        }

        btnOk.setOnClickListener(v -> confirm());
        btnCancel.setOnClickListener(v -> closeDialog());

        AlertDialog dialog = builder.create();
        // Back presses and outside touches cannot close the dialog, so only the two buttons, which
        // release the lock, end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);

        return (dialog);
    }


    @Override
    public void onStart() {
        super.onStart();
        boolean isNormal = Utilities.isScreenLayoutNormal();
        // Only non-normal layouts are resized, to wrap their content and sit centered.
        if(!isNormal) {
            try {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Removes the selected line when an order is active, then releases the lock.
     */
    public void closeDialog(){
        if(Cart.INSTANCE.hasActiveOrder()) {
            if(Cart.selectedLine != null) {
                Cart.INSTANCE.removeSelectedOrderLine(false);
            }
        }

        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    public void confirm() {
        // Invalid input leaves the dialog open with the lock still held.
        if(!validateInput()) return;
        if(Cart.INSTANCE.hasActiveOrder()) {
            if(Cart.selectedLine != null) {
                // The order is made read-only before the line is repriced and the fee line is
                // added.
                Cart.INSTANCE.getOrder().setReadonly(true);
                // The deposit text has passed validateInput, so it parses here.
                Cart.selectedLine.setPrice(Decimal.make(etDeposit.getText().toString()));
                Cart.selectedLine.recalculate();
                if(feeProduct != null) {
                    Cart.INSTANCE.addOrderLine(feeProduct, true, false);
                }
                MainActivity.getInstance().getCartFragment().refreshCart();
                MainActivity.getInstance().readonlyMode(true);
                MainActivity.getInstance().getCartFragment().getCartButtons().togglePayView();
            }
        }

        AccountManager.INSTANCE.releaseLock();
        dismiss();
    }

    /**
     * Clears the error, then rejects a negative amount or one Utilities.validateDecimal refuses as
     * too large; any exception while parsing or checking shows the invalid-input message instead.
     */
    private boolean validateInput() {
        try {
            depositLayout.setError("");

            Decimal deposit = Decimal.make(etDeposit.getText().toString());
            if(deposit.isNegative()) {
                depositLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            }

            if(!Utilities.validateDecimal(deposit)) {
                depositLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                return false;
            }

        }catch (Exception e) {
            depositLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }

        return true;
    }
}
