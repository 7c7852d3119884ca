/*
 * Dialog for counting cash: it lists the cash items of the owning CashcountDialog, lets their
 * quantities be edited through CashcountCashListAdapter, takes an extra decimal amount and keeps a
 * running total. Edited quantities are written back into owner's item list, so that list is the
 * shared state from which both the list and every total are computed. show adds one instance under
 * a fixed tag, onCreateDialog binds views and wires the handlers, and onStart sizes the window and
 * focuses the input. Save validates the input, recomputes the total and hands it to the listener
 * before dismissing.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.CashcountCashListAdapter;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.CashcountCashFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.CashcountCashItem;

import org.apache.commons.lang3.StringUtils;

public class CashcountCashDialog extends DialogFragment {

    Toolbar toolbar;

    LinearLayout expand;

    LinearLayout formHolder;

    TextInputLayout decimalLayout;

    TextInputEditText etDecimal;

    TextInputLayout totalLayout;

    TextInputEditText etTotal;

    ListView items;

    Button btnClose;

    Button btnSave;

    /**
     * Supplies the cash items and the expanded flag, both of which this dialog reads and changes.
     */
    CashcountDialog owner;
    CashcountCashFragment parent;
    /**
     * Receives the final total on Save; when null, Save only dismisses.
     */
    CashcountCashDialogListener listener;
    /**
     * Replaced with an adapter over the full list when the user expands it.
     */
    CashcountCashListAdapter adapter;

    public CashcountCashDialog(CashcountDialog owner, CashcountCashFragment parent, CashcountCashDialogListener listener)
    {
        this.owner = owner;
        this.parent = parent;
        this.listener = listener;
    }

    /**
     * Locks AccountManager on every call, even when an existing instance is returned. If a dialog
     * tagged "CashcountCashDialog" is already added, that instance is returned so repeated calls
     * do not stack duplicates. An exception is logged, and the method returns whatever instance
     * was built by then, possibly null.
     */
    public static CashcountCashDialog show(FragmentManager fm, CashcountDialog owner, CashcountCashFragment parent, CashcountCashDialogListener listener)
    {
        AccountManager.INSTANCE.lock();
        CashcountCashDialog inst = null;
        try {
            Fragment fragment = fm.findFragmentByTag("CashcountCashDialog");
            if (fragment != null && fragment.isAdded()) {
                return (CashcountCashDialog) fragment;
            }

            FragmentTransaction ft = fm.beginTransaction();
            inst = new CashcountCashDialog(owner, parent, listener);
            ft.add(inst, "CashcountCashDialog");
            // commit only schedules the transaction, so the returned dialog has no bound views
            // until the fragment manager runs it.
            ft.commit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return  inst;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.cashcount_cash_dialog, null);
        ButterKnife.inject(this, dialogView);

        // The decimal field starts blank and without an error, so the first total comes from the
        // items alone.
        decimalLayout.setError("");
        etDecimal.setText("");
        etDecimal.setGravity(Gravity.END);

        // Each item adds its type's int value times its quantity; for example, type 200 with
        // quantity 3 and type 50 with quantity 2 give 600 + 100 = 700.
        Decimal total = Decimal.ZERO;
        for(CashcountCashItem item : owner.getCashItems())
        {
            total = total.add(Decimal.make(item.getType().intValue()).multiply(item.getQty()));
        }
        etTotal.setText(total.toString());
        etTotal.setGravity(Gravity.END);

        // When focus leaves the field, a valid non-blank value is rewritten in Decimal's own
        // formatting and the total is updated. Invalid text is left in place with the error from
        // validateInput, and the total is not changed. On focus gain the text is selected so that
        // typing replaces it.
        etDecimal.setOnFocusChangeListener((view, hasFocus) -> {

            if(!hasFocus) {
                if(validateInput()){
                    if(StringUtils.isNotBlank(etDecimal.getText().toString())) {
                        etDecimal.setText(Decimal.make(etDecimal.getText().toString()).toString());
                    }
                    recalculateTotal();
                }
            }else{
                etDecimal.selectAll();
            }
        });

        etDecimal.setOnKeyListener((view, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Enter moves focus to formHolder, which runs the focus-loss path above; returning
                // true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    formHolder.requestFocus();
                    return true;
                }
            }
            return false;
        });

        expand.setVisibility(owner.isExpanded() ? View.GONE : View.VISIBLE);
        // While collapsed, only the last 6 cash items are listed
        int startIndex = !owner.isExpanded() && owner.getCashItems().size() >= 6 ? owner.getCashItems().size() - 6 : 0;
        // With 10 items while collapsed, startIndex is 4 and items 4 to 9 are shown; with 4 items
        // it is 0 and all are shown. subList is a view backed by owner's list.
        List<CashcountCashItem> list = owner.getCashItems().subList(startIndex, owner.getCashItems().size());

        // The callback receives a map keyed by item type. Each owner item whose type is in the map
        // takes the new quantity, null entries are skipped, and types the owner lacks are ignored;
        // the total is then recomputed.
        adapter = new CashcountCashListAdapter(MainActivity.getInstance(), 0, list, (result) -> {

            for (CashcountCashItem item : owner.getCashItems()) {
                if(result.containsKey(item.getType()))
                {
                    CashcountCashItem updated = result.get(item.getType());
                    if(updated != null) {
                        item.setQty(updated.getQty());
                    }
                }
            }
            recalculateTotal();
        });
        items.setAdapter(adapter);
        // Expanding sets owner's flag, hides the button and swaps in an adapter over the full list
        // with the same write-back. Because owner keeps the flag, a reopened dialog starts
        // expanded.
        expand.setOnClickListener(view -> {

            owner.setExpanded(true);
            expand.setVisibility(View.GONE);

            adapter = new CashcountCashListAdapter(MainActivity.getInstance(), 0, owner.getCashItems(), (result) -> {

                for (CashcountCashItem item : owner.getCashItems()) {
                    if(result.containsKey(item.getType()))
                    {
                        CashcountCashItem updated = result.get(item.getType());
                        if(updated != null) {
                            item.setQty(updated.getQty());
                        }
                    }
                }
                recalculateTotal();
            });
            items.setAdapter(adapter);
        });

        // Close dismisses without calling the listener.
        btnClose.setOnClickListener(view -> {
            dismiss();
        });

        btnSave.setOnClickListener(view -> {
            submitForm();
        });

        dialogBuilder.setView(dialogView);

        AlertDialog dialog = dialogBuilder.create();
        // Neither an outside touch nor the back key cancels the dialog, so it closes only through
        // the buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        this.setCancelable(false);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // On layouts that are not the normal size, the window is set to 40% of the display width,
        // for example 768 px on a 1920 px screen.
        if(!Utilities.isScreenLayoutNormal()) {
            try {
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Focusing the field also selects its text through the focus listener.
        etDecimal.requestFocus();

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Recomputes the total from all item quantities plus the decimal field when that field is not
     * blank. Text that does not parse adds nothing here.
     */
    private void recalculateTotal() {

        Decimal total = Decimal.ZERO;
        for(CashcountCashItem item : owner.getCashItems())
        {
            total = total.add(Decimal.make(item.getType().intValue()).multiply(item.getQty()));
        }

        String text = etDecimal.getText().toString();
        if(StringUtils.isNotBlank(text)) {
            try {
                // For example, items totalling 700 and the field holding 12.50 give 712.50.
                total = total.add(Decimal.make(text));
            } catch (Exception ex) {
                // Unparsable text adds nothing; validateInput reports it.
            }
        }

        etTotal.setText(total.toString());
    }

    /**
     * Clears the error first, then accepts a blank field, or otherwise only a value that parses,
     * is not negative and passes Utilities.validateDecimal. Every rejection sets a matching error
     * on the layout.
     */
    private boolean validateInput() {

        try {
            decimalLayout.setError("");
            if (StringUtils.isBlank(etDecimal.getText().toString())) {
                return true;
            }
            Decimal input = Decimal.make(etDecimal.getText().toString());
            if (input.isNegative()) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            }

            // A value rejected here is reported with the value_greater_than_max message.
            if(!Utilities.validateDecimal(input)){
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                return false;
            }
        } catch (Exception ex) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }

        return true;
    }

    /**
     * Moving focus to formHolder first fires the field's focus-loss handler. The method then
     * sleeps 50 ms on the calling thread and rethrows an interruption as a RuntimeException. After
     * that it validates again and stops if the input is invalid, so an invalid value never reaches
     * the listener.
     */
    private void submitForm() {

        formHolder.requestFocus();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (!validateInput()) {
            return;
        }
        recalculateTotal();

        // The total is read back from etTotal's text, so it passes through Decimal.toString and
        // Decimal.make before reaching the listener.
        Decimal total = Decimal.make(etTotal.getText().toString());
        if(listener != null)
            listener.onComplete(total);

        this.dismiss();
    }

    /**
     * Called once for each successful Save, with the item total plus the decimal amount.
     */
    public interface CashcountCashDialogListener {
        void onComplete(Decimal value);
    }
}
