/*
 * Lets the user pick one payment card that has no count yet, enter an amount for it, and hand a
 * new CashcountCard to the card fragment. show adds one instance under a fixed tag after taking
 * the AccountManager lock. onCreateDialog binds the views, fills the spinner from the owner's card
 * list and wires the input and buttons. submitForm validates the text and, with a card selected,
 * passes the card on and closes.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.PaymentCard;
import no.obsavik.mobile.pos.data.cashcount.CashcountCard;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.CashcountCardFragment;

/**
 * Dialog for adding a manually counted amount for one card that has no entry yet in the cash
 * count. Holds its collaborators in fields set by the constructor, so they are not restored if the
 * system recreates the fragment; a recreated dialog closes itself in onCreateDialog.
 */
public class CashcountSplitManualDialog extends DialogFragment {

    private CashcountDialog owner;
    private CashcountCardFragment parent;
    /**
     * Cards already in the count, keyed by card id; any id present here is left out of the
     * spinner.
     */
    private Map<Integer, CashcountCard> cardPayments;
    private Decimal maxValue;

    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.form_holder) LinearLayout formHolder;
    @InjectView(R.id.spinner_card) SmartMaterialSpinner sCard;
    @InjectView(R.id.decimal_label) TextInputLayout decimalLayout;
    @InjectView(R.id.decimal_value) TextInputEditText etDecimal;
    @InjectView(R.id.button_cancel) Button btnClose;
    @InjectView(R.id.button_save) Button btnSave;
    private List<PaymentCardItem> items = new ArrayList<>();

    public CashcountSplitManualDialog() {
    }

    public CashcountSplitManualDialog(CashcountDialog dialog, CashcountCardFragment fragment, Map<Integer, CashcountCard> cardPayments, Decimal remainingSum) {
        this.owner = dialog;
        this.parent = fragment;
        this.cardPayments = cardPayments;
        this.maxValue = remainingSum;
    }

    /**
     * Takes the AccountManager lock first, including when it returns an already added instance
     * found by its tag.
     */
    public static CashcountSplitManualDialog show(FragmentManager manager, CashcountDialog dialog, CashcountCardFragment fragment, Map<Integer, CashcountCard> cardPayments, Decimal remainingSum) {
        AccountManager.INSTANCE.lock();
        CashcountSplitManualDialog df = null;
        try {
            Fragment prev = manager.findFragmentByTag("CashcountSplitManualDialog");
            if (prev != null && prev.isAdded()) {
                return ((CashcountSplitManualDialog) prev);
            }

            FragmentTransaction ft = manager.beginTransaction();

            df = new CashcountSplitManualDialog(dialog, fragment, cardPayments, remainingSum);
            ft.add(df, "CashcountSplitManualDialog");
            // commit schedules the add, so the dialog is not shown yet when this method returns.
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return df;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A null owner leaves no card list to read, so the fragment dismisses itself and returns a
        // bare AlertDialog to meet the non-null return.
        if (owner == null) {
            dismiss();
            return builder.create();
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.cashcount_split_manual_dialog, null);

        // Binds the annotated view fields to this layout; every field used below depends on it.
        ButterKnife.inject(this, view);

        decimalLayout.setError("");
        etDecimal.setGravity(Gravity.END);


        for (PaymentCard pc : owner.getReference().getCards()) {

            // card id 999 is never offered for manual counting
            if (pc.getId() == 999) continue;

            // Only cards without an entry in cardPayments are offered: with cards 1, 2 and 3 and
            // counted ids {2}, the spinner lists cards 1 and 3.
            if (!cardPayments.containsKey(pc.getId())) {
                PaymentCardItem pci = new PaymentCardItem();
                pci.id = pc.getId();
                pci.name = pc.getName();

                items.add(pci);
            }
        }
        //spinner
        sCard.setItem(items);

        // Losing focus runs validation so the error shows at once; gaining focus selects the whole
        // text so typing replaces it.
        etDecimal.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) validateInput();
            else {
                etDecimal.selectAll();
            }
        });

        etDecimal.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-up of either Enter key submits and is consumed, so one press submits
            // once; all other keys reach the field normally.
            if ((event.getAction() == KeyEvent.ACTION_UP) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER))) {
                submitForm();
                return true;
            } else {
                return false;
            }
        });


        btnClose.setOnClickListener( i -> {
            dismiss();
        });

       btnSave.setOnClickListener( i -> {
           submitForm();
        });

        builder.setView(view);
        final Dialog dialog = builder.create();
        // Cancelable is turned off on both the Dialog and the fragment, so from the user's side
        // only the cancel button or a successful save closes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Scale the dialog on non-normal screen layouts
        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // Width is 40 percent of the screen width: on a 1920 pixel wide display, 1920 *
                // 0.4 = 768 pixels.
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
                getDialog().getWindow().setLayout(width, LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Pairs a card id with its name so the selected entry can become a CashcountCard; toString
     * returns only the name.
     */
    private class PaymentCardItem {
        Integer id;
        String name;

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Clears the error, then parses the text: a parse exception sets the invalid-input message,
     * and a value that Utilities.validateDecimal rejects sets the above-maximum message. Returns
     * true only when neither happens.
     */
    private boolean validateInput() {
        try {
            decimalLayout.setError("");

            Decimal value = Decimal.make(etDecimal.getText().toString());
            if (!Utilities.validateDecimal(value)) {
                decimalLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                return false;
            }
        }
        catch (Exception ecx) {
            decimalLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }

        return true;
    }


    private void submitForm() {
        //move focus away from the input
        formHolder.requestFocus();
        try {
            Thread.sleep(50); // short pause to let the focus change apply
        } catch (InterruptedException e) {
            // An interrupt during the pause is rethrown unchecked and ends the submit.
            throw new RuntimeException(e);
        }

        // Invalid input stops here with validateInput's error left showing.
        if (!validateInput()) return;

        // With no card selected nothing is saved and the dialog stays open.
        if (sCard.getSelectedItem() != null) {

            PaymentCardItem selectedItem = (PaymentCardItem) sCard.getSelectedItem();
            Decimal sumManual = Decimal.make(etDecimal.getText().toString());

            CashcountCard payment = new CashcountCard();
            payment.setId(selectedItem.id);
            payment.setName(selectedItem.name);
            payment.setManualCounted(sumManual.toDouble());
            // The fragment processes the card before render, so the redraw includes it, and the
            // dialog closes only after both.
            parent.processCard(payment);
            parent.render();

            dismiss();
        }
    }
}
