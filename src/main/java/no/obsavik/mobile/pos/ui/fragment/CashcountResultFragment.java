/*
 * Shows the last step of a cash count: the expected and counted amounts for cash, terminal and
 * manual payments, with their differences, and lets the user confirm, go back or cancel.
 * onCreateView inflates the layout, binds the views, calls render and then wires the buttons.
 * render reads the count held by the parent CashcountDialog and stores the summed difference in
 * totalDiff. The confirm button reads totalDiff to decide whether a note is required. On
 * confirmation it writes the note into the same count before asking the dialog to submit it.
 */
package no.obsavik.mobile.pos.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.cashcount.CashcountPaymentType;
import no.obsavik.mobile.pos.data.cashcount.CashcountType;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CashcountDialog;

public class CashcountResultFragment extends Fragment {

    @InjectView(R.id.fragment_holder) LinearLayout fragmentHolder;

    @InjectView(R.id.summary_holder) LinearLayout summaryHolder;
    @InjectView(R.id.cash_calculated) TextView tvCashCalculated;
    @InjectView(R.id.cash_real) TextView tvCashReal;
    @InjectView(R.id.cash_diff) TextView tvCashDiff;

    @InjectView(R.id.terminal_holder) LinearLayout terminalHolder;
    @InjectView(R.id.terminal_calculated) TextView tvTerminalCalculated;
    @InjectView(R.id.terminal_real) TextView tvTerminalReal;
    @InjectView(R.id.terminal_diff) TextView tvTerminalDiff;

    @InjectView(R.id.manual_holder) LinearLayout manualHolder;
    @InjectView(R.id.manual_calculated) TextView tvManualCalculated;
    @InjectView(R.id.manual_real) TextView tvManualReal;
    @InjectView(R.id.manual_diff) TextView tvManualDiff;

    @InjectView(R.id.note) TextInputEditText etNote;

    @InjectView(R.id.button_back) Button btnBack;
    @InjectView(R.id.button_confirm) Button btnConfirm;
    @InjectView(R.id.button_cancel) Button btnCancel;

    /**
     * Owning dialog; it supplies the count, the dialog window and the step switching, and is null
     * only when the no-argument constructor was used.
     */
    CashcountDialog parent;
    /**
     * Sum of the cash, terminal and manual differences from the last render; when it is non-zero,
     * the confirm button demands a note.
     */
    Decimal totalDiff = Decimal.ZERO;

    /**
     * A fragment recreated by the system has no parent and shows nothing; the dialog loads the
     * count again on start and opens its first step.
     */
    public CashcountResultFragment() {
    }

    public CashcountResultFragment(CashcountDialog parent) {
        this.parent = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (parent == null) {
            return null;
        }
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself. The views must be bound before render writes into them.
        View view = inflater.inflate(R.layout.cashcount_step_result_fragment, container, false);
        ButterKnife.inject(this, view);

        // render runs before the listeners exist, so totalDiff is already current when confirm can
        // first be pressed.
        render();

        btnConfirm.setOnClickListener(v -> {
            // A difference with an empty note only shows an error and submits nothing. The
            // differences are summed with their signs, so cash +50 and terminal -50 give a total
            // of zero and no note is demanded.
            if(!totalDiff.isZero() && TextUtils.isEmpty(etNote.getText().toString())) {
                new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(R.string.error_generic)
                        .setContentText(getString(R.string.cashcount_error_diff_reason))
                        .setConfirmText(getString(R.string.ok))
                        .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                        .setConfirmClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();
            } else {
                // Otherwise the user must confirm a second time before anything is submitted.
                new SweetAlertDialog(MainActivity.getInstance(), SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(R.string.are_you_sure)
                        .setContentText(getString(R.string.cashcount_submit_warning))
                        .setConfirmText(MainActivity.getInstance().getString(R.string.yes))
                        .setConfirmButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.red))
                        .setConfirmClickListener(sDialog -> {
                            // The note is written to the count before doCashCount runs, so it is
                            // already set when the dialog submits. An empty note is stored as an
                            // empty string.
                            parent.getCashcount().setNote(etNote.getText().toString());
                            parent.doCashCount();
                            sDialog.dismissWithAnimation();
                        })
                        .setCancelText(MainActivity.getInstance().getString(R.string.cancel))
                        .setCancelButtonBackgroundColor(MainActivity.getInstance().getResources().getColor(R.color.Color_LightGrey))
                        .setCancelClickListener(SweetAlertDialog::dismissWithAnimation)
                        .show();
            }
        });

        btnBack.setOnClickListener(v -> parent.switchFragment(4));
        btnCancel.setOnClickListener(v -> parent.closeDialog());

        // Gaining focus clears the window's non-focusable flags and forces the keyboard visible,
        // losing focus hides it.
        etNote.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                parent.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                parent.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                Utilities.showSoftKeyboard(MainActivity.getInstance());
            } else {
                Utilities.hideSoftKeyboard(MainActivity.getInstance());
            }
        });

        return view;
    }

    /**
     * Recomputes every figure from the parent's count and overwrites the nine text views, so a
     * second call replaces the values rather than adding to them. Each difference is the counted
     * amount minus the calculated amount.
     */
    public void render() {
        List<CashcountType> payments = parent.getCashcount().getPayments();

        Decimal cashCalculated = Decimal.ZERO;
        Decimal terminalCalculated = Decimal.ZERO;
        Decimal manualCalculated = Decimal.ZERO;

        Decimal cashReal = Decimal.make(parent.getCashcount().getCashReal());
        Decimal terminalReal = Decimal.ZERO;
        Decimal manualReal = Decimal.ZERO;

        if(!payments.isEmpty()) {
            for (CashcountType type : payments) {
                // Cash is assigned, not summed: with several CASH entries, only the last one's
                // calculated amount is kept.
                if (type.getType() == CashcountPaymentType.CASH)
                    cashCalculated = Decimal.make(Utilities.getPrimitive(type.getCalculated()));

                // Terminal entries add up in both columns. For example, calculated 300 and 200
                // with counted 300 and 180 give 500 and 480, and a difference of -20.
                if (type.getType() == CashcountPaymentType.TERMINAL) {
                    terminalCalculated = terminalCalculated.add(Decimal.make(Utilities.getPrimitive(type.getCalculated())));
                    terminalReal = terminalReal.add(Decimal.make(Utilities.getPrimitive(type.getCounted())));
                }

                // Manual card 999 contributes the calculated amount, every other manual card the counted amount
                if (type.getType() == CashcountPaymentType.MANUAL && type.getCardId() == 999)
                    manualCalculated = manualCalculated.add(Decimal.make(Utilities.getPrimitive(type.getCalculated())));
                if (type.getType() == CashcountPaymentType.MANUAL && type.getCardId() != 999)
                    manualReal = manualReal.add(Decimal.make(Utilities.getPrimitive(type.getCounted())));
            }
        }

        // When no cash is calculated, a non-zero start reserve becomes the expected cash. With no
        // CASH entry, a start reserve of 500 and 480 counted give a cash difference of -20. A CASH
        // entry whose calculated amount is zero is handled the same way.
        if(cashCalculated.isZero() && parent.getCashcount().getStartReserve() != 0)
            cashCalculated = Decimal.make(parent.getCashcount().getStartReserve());

        // A positive difference means more was counted than expected.
        Decimal cashDiff = cashReal.subtract(cashCalculated);
        Decimal terminalDiff = terminalReal.subtract(terminalCalculated);
        Decimal manualDiff = manualReal.subtract(manualCalculated);

        tvCashCalculated.setText(cashCalculated.toString());
        tvCashReal.setText(cashReal.toString());
        tvCashDiff.setText(cashDiff.toString());

        tvTerminalCalculated.setText(terminalCalculated.toString());
        tvTerminalReal.setText(terminalReal.toString());
        tvTerminalDiff.setText(terminalDiff.toString());

        tvManualCalculated.setText(manualCalculated.toString());
        tvManualReal.setText(manualReal.toString());
        tvManualDiff.setText(manualDiff.toString());

        // Kept for the confirm button's note check.
        totalDiff = cashDiff.add(terminalDiff).add(manualDiff);
    }
}
