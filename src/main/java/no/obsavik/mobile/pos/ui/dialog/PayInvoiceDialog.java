/*
 * Collects invoice details for the cart's active order and then adds the order's full amount as a
 * payment. The details are an optional due date, our reference and their reference. The dialog
 * uses buttons from its own layout, wired in onCreateDialog, rather than AlertDialog buttons.
 * Cancel and OK both release the AccountManager lock taken when the dialog is built. onStart
 * prefills the reference fields from the order. isValid blocks OK while the THEIR_REF_REQUIRED
 * parameter is set and their reference is blank.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

public class PayInvoiceDialog extends DialogFragment {

    /**
     * Found in onCreateDialog from the inflated layout, so they exist before onStart fills them.
     */
    DatePicker dueDate;
    EditText ourRef;
    EditText theirRef;
    View dueDateHolder;

    AlertDialog dialog;

    public PayInvoiceDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.pay_invoice_dialog, null);

        dueDate = dialogView.findViewById(R.id.invoice_due_date);
        ourRef = dialogView.findViewById(R.id.invoice_our_ref);
        theirRef = dialogView.findViewById(R.id.invoice_their_ref);
        dueDateHolder = dialogView.findViewById(R.id.invoice_date_layout);

        builder.setView(dialogView);

        dialogView.findViewById(R.id.button_cancel)
                .setOnClickListener(v -> {
                    MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType();
                    MainActivity.getInstance().getNumpadPayFragment().focusOnInputField();
                    MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                    AccountManager.INSTANCE.releaseLock();
                    PayInvoiceDialog.this.dismiss();
                });

        dialogView.findViewById(R.id.button_due)
                .setOnClickListener(v -> {
                    // The picker's visibility doubles as the choice: OK sets a due date only while
                    // the picker is shown.
                    if (dueDateHolder.getVisibility() == View.VISIBLE) {
                        dueDateHolder.setVisibility(View.GONE);
                    } else {
                        dueDateHolder.setVisibility(View.VISIBLE);
                    }
                });

        dialogView.findViewById(R.id.button_ok)
                .setOnClickListener(v -> {
                    if (!isValid()) {
                        Toast.makeText(MainActivity.getInstance(), R.string.their_ref_required, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // With no active order, OK neither stores anything nor closes the dialog.
                    if (Cart.INSTANCE.hasActiveOrder()) {
                        if (dueDateHolder.getVisibility() == View.VISIBLE) {
                            int day = dueDate.getDayOfMonth();
                            // DatePicker and Calendar both count months from zero, so the month
                            // passes straight into calendar.set.
                            int month = dueDate.getMonth();
                            int year = dueDate.getYear();

                            Calendar calendar = Calendar.getInstance();
                            // The due date becomes the last second of the picked day, 23:59:59, in
                            // the device's default time zone. Milliseconds keep whatever value
                            // Calendar.getInstance held.
                            calendar.set(year, month, day, 23, 59, 59);
                            Date dueDate = calendar.getTime();

                            Cart.INSTANCE.getOrder().setDueDate(dueDate);
                        }
                        Cart.INSTANCE.getOrder().setOurRef(ourRef.getText().toString());
                        Cart.INSTANCE.getOrder().setTheirRef(theirRef.getText().toString());
                        // The whole order amount is passed, not a remaining amount, with null as
                        // the second argument.
                        MainActivity.getInstance().getNumpadPayFragment().addNumberToPayment(Cart.INSTANCE.getOrder().getAmount(), null);
                        AccountManager.INSTANCE.releaseLock();
                        PayInvoiceDialog.this.dismiss();
                    }
                });

        // Released in the OK path and in the cancel path.
        AccountManager.INSTANCE.lock();

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Cart.INSTANCE.hasActiveOrder()) {

            // A field is overwritten only when the order holds non-empty text, so an order with no
            // references leaves the layout's contents as they are.
            if (!TextUtils.isEmpty(Cart.INSTANCE.getOrder().getOurRef())) {
                ourRef.setText(Cart.INSTANCE.getOrder().getOurRef());
            }
            if (!TextUtils.isEmpty(Cart.INSTANCE.getOrder().getTheirRef())) {
                theirRef.setText(Cart.INSTANCE.getOrder().getTheirRef());
            }
        }

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Disable "OK" button
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    private boolean isValid() {
        // When the parameter is missing or false, any text passes. When it is true, a
        // whitespace-only value such as "  " counts as blank and fails.
        boolean isTheirRefRequired = DbAPI.Parameters.getBoolean("THEIR_REF_REQUIRED", false);
        return !isTheirRefRequired || !StringUtils.isBlank(theirRef.getText().toString());
    }
}
