/*
 * Edits the manually counted amount and manual tips of one CashcountCard next to its
 * terminal-calculated values, and hands the result back to a CashcountCardFragment. show takes the
 * AccountManager lock, then reuses an added dialog with the same tag or adds a new one.
 * onCreateDialog binds the layout, hides rows by the RESTAURANT parameter and showManual, and
 * wires the listeners. The fields manual and tipsManual hold the current values: focus-loss
 * handlers validate a box, recalculate reads both boxes into these fields, render rewrites every
 * box from them and the card, and save copies them into the card.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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
import no.obsavik.mobile.pos.data.cashcount.CashcountCard;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;
import no.obsavik.mobile.pos.ui.fragment.CashcountCardFragment;

public class CashcountCardDialog extends DialogFragment {

    @InjectView(R.id.toolbar) Toolbar toolbar;
    @InjectView(R.id.cashcount_form_holder) LinearLayout formHolder;
    @InjectView(R.id.manual_holder) LinearLayout manuaHolder;
    @InjectView(R.id.sum_holder) LinearLayout sumHolder;
    @InjectView(R.id.manual_layout) TextInputLayout manualLayout;
    @InjectView(R.id.manual) TextInputEditText etManual;
    @InjectView(R.id.terminal) TextInputEditText etTerminal;
    @InjectView(R.id.sum_layout) TextInputLayout sumLayout;
    @InjectView(R.id.sum) TextInputEditText etSum;

    @InjectView(R.id.tips_manual_layout) TextInputLayout tipsManualLayout;
    @InjectView(R.id.tips_manual) TextInputEditText etTipsManual;
    @InjectView(R.id.tips_terminal) TextInputEditText etTipsTerminal;
    @InjectView(R.id.tips_sum_layout) TextInputLayout tipsSumLayout;
    @InjectView(R.id.tips_sum) TextInputEditText etTipsSum;
    @InjectView(R.id.total) TextInputEditText etTotal;

    @InjectView(R.id.tips_holder) LinearLayout tipsHolder;
    @InjectView(R.id.tips_manual_holder) LinearLayout tipsManualHolder;
    @InjectView(R.id.tips_sum_holder) LinearLayout tipsSumHolder;

    @InjectView(R.id.button_cancel) Button btnClose;
    @InjectView(R.id.button_save) Button btnSave;
    @InjectView(R.id.button_ok) Button btnOk;

    /**
     * Holds the last valid manual amount. It is loaded from the card in onCreateDialog, replaced
     * from etManual in recalculate, shown by render and written back to the card on save.
     */
    Decimal manual = Decimal.ZERO;
    Decimal tipsManual = Decimal.ZERO;
    /**
     * When false, the manual and sum rows are hidden and no Enter-key handlers are added. If
     * RESTAURANT is also set, only the OK button is shown.
     */
    boolean showManual;

    CashcountCard card;
    /**
     * On save, this fragment gets processCard with the edited card and is then asked to render.
     */
    CashcountCardFragment parent;

    /**
     * Used when the system rebuilds the fragment after a configuration change; parent and card are
     * then null, and the dialog frees the account lock and closes itself in onCreateDialog.
     */
    public CashcountCardDialog() {
    }

    /**
     * Takes its arguments directly instead of through a Bundle, so they are not restored when the
     * system rebuilds the fragment.
     */
    public CashcountCardDialog(CashcountCardFragment parent, CashcountCard card, boolean showmanual) {
        this.parent = parent;
        this.card = card;
        this.showManual = showmanual;
    }

    /**
     * The lock is taken before anything else, so it is held even when an existing dialog is
     * returned or the lookup fails. A reused dialog keeps its own card and parent and ignores the
     * new arguments. If an exception is thrown, it is only printed, and the returned dialog may be
     * null or never added.
     */
    public static CashcountCardDialog show(FragmentManager manager, CashcountCardFragment parent, CashcountCard card, boolean showmanual) {
        AccountManager.INSTANCE.lock();
        CashcountCardDialog dialog = null;
        try {
            // reuse previously opened dialog if exists
            Fragment existingDialog = manager.findFragmentByTag("CashcountCardDialog");
            // A tagged fragment that is not yet added is ignored, and a second dialog is created.
            if (existingDialog != null && existingDialog.isAdded()) {
                dialog = (CashcountCardDialog) existingDialog;
            } else {
                FragmentTransaction ft = manager.beginTransaction();
                dialog = new CashcountCardDialog(parent, card, showmanual);
                ft.add(dialog, "CashcountCardDialog");
                // commit only schedules the transaction, so the returned dialog is not yet shown
                // when show returns.
                ft.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // onCreateDialog must return a Dialog, so an empty one is built while the dialog closes
        // itself. onStart also checks card and skips its setup in this case.
        if (card == null) {
            AccountManager.INSTANCE.releaseLock();
            dismiss();
            return builder.create();
        }
        View v = getActivity().getLayoutInflater().inflate(R.layout.cashcount_card_dialog, null);

        // Every view field is null until this call, so nothing above it may touch them.
        ButterKnife.inject(this, v);

        toolbar.setTitle(card.getName());

        // adjust edit text gravity according to RTL/LTR
        etManual.setGravity(Gravity.END);
        etTerminal.setGravity(Gravity.END);
        etSum.setGravity(Gravity.END);

        etTipsManual.setGravity(Gravity.END);
        etTipsTerminal.setGravity(Gravity.END);
        etTipsSum.setGravity(Gravity.END);

        etTotal.setGravity(Gravity.END);

        manual = Decimal.make(card.getManualCounted());
        tipsManual = Decimal.make(card.getTipsManual());

        // The tips section is hidden whenever RESTAURANT is false, whatever the value of
        // showManual.
        if (!DbAPI.Parameters.getBoolean("RESTAURANT")) tipsHolder.setVisibility(View.GONE);
        if (!showManual) {
            manuaHolder.setVisibility(View.GONE);
            tipsManualHolder.setVisibility(View.GONE);
            sumHolder.setVisibility(View.GONE);
            tipsSumHolder.setVisibility(View.GONE);
        }

        // Save and close are the default buttons. Only when manual entry is off and RESTAURANT is
        // on do they give way to OK, which dismisses without writing anything to the card.
        btnSave.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.GONE);
        if (!showManual) {
            if (DbAPI.Parameters.getBoolean("RESTAURANT")) {
                btnSave.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            }
        }

        // Fills every box from the loaded values before any listener is attached.
        render();

        // validate input and recalculate
        etManual.setOnFocusChangeListener((v1, hasFocus) -> {
            if (!hasFocus) {
                if (validateInput(etManual, manualLayout, true)) {
                    recalculate();
                }
            } else {
                etManual.selectAll();
            }
        });
        etSum.setOnFocusChangeListener((v1, hasFocus) -> {
            if (!hasFocus) {
                if (validateInput(etSum, sumLayout, true)) {
                    // The manual amount is derived as sum minus terminal: a sum of 1500 with
                    // terminal 1200 writes 300 into etManual. recalculate then reads 300, and
                    // render rewrites the sum as 1500.
                    etManual.setText(Decimal.make(etSum.getText().toString()).subtract(Decimal.make(card.getTerminalCalculated())).toString());
                    recalculate();
                }
            } else {
                etSum.selectAll();
            }
        });
        etTipsManual.setOnFocusChangeListener((v1, hasFocus) -> {
            if (!hasFocus) {
                // Tips inputs are validated with negatives rejected, so a negative entry leaves
                // tipsManual unchanged.
                if (validateInput(etTipsManual, tipsManualLayout, false)) {
                    recalculate();
                }
            } else {
                etTipsManual.selectAll();
            }
        });
        etTipsSum.setOnFocusChangeListener((v1, hasFocus) -> {
            if (!hasFocus) {
                if (validateInput(etTipsSum, tipsSumLayout, false)) {
                    // Same derivation for tips: a tips sum of 200 with terminal tips 150 puts 50
                    // into etTipsManual before recalculating.
                    etTipsManual.setText(Decimal.make(etTipsSum.getText().toString()).subtract(Decimal.make(card.getTipsTerminal())).toString());
                    recalculate();
                }
            } else {
                etTipsSum.selectAll();
            }
        });

        // Enter in the manual or sum box moves focus to the tips manual box. That takes focus from
        // the edited box and fires its focus-loss handler.
        if (showManual) {
            addKeyListener(etManual, etTipsManual);
            addKeyListener(etSum, etTipsManual);
        }

        btnOk.setOnClickListener(v1 -> dismiss());
        btnClose.setOnClickListener(v1 -> dismiss());

        // Focus is requested on formHolder. When this takes focus from a text box, that box's
        // focus-loss handler validates and recalculates before the values are read below.
        btnSave.setOnClickListener(v1 -> {
            formHolder.requestFocus();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The fields are saved, not the box texts, so text that failed validation is never
            // written; the last valid value is written instead.
            card.setManualCounted(manual.toDouble());
            card.setTipsManual(tipsManual.toDouble());
            parent.processCard(card);
            parent.render();
            dismiss();
        });

        builder.setView(v);

        Dialog dialog = builder.create();
        // Touching outside and pressing back do not close the dialog, so only the buttons dismiss
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no card, onCreateDialog has already dismissed the dialog, and none of the bound
        // views exist.
        if (card == null) {
            return;
        }

        if (!Utilities.isScreenLayoutNormal()) {
            try {
                // On a screen layout that is not normal, the dialog takes 40% of the display
                // width: a 2000 px wide display gives an 800 px dialog.
                int w = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.4);
                getDialog().getWindow().setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setGravity(Gravity.CENTER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The first visible, enabled box in the form gets focus with its text selected. The soft
        // keyboard is requested only when such a box exists.
        EditText et = getFirstVisibleAndEnabledEditText(formHolder);
        if (et != null) {
            et.requestFocus();
            et.selectAll();
            Utilities.showSoftKeyboard(MainActivity.getInstance());
        }
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());

    }

    /**
     * If either box cannot be parsed, the error is printed and the previous value is kept. render
     * then overwrites that box with the kept value, so unparsable text is replaced.
     */
    private void recalculate() {
        try {
            manual = Decimal.make(etManual.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tipsManual = Decimal.make(etTipsManual.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        render();
    }

    /**
     * The sums are always derived here, never read from their boxes. For example, manual 300,
     * terminal 1200, terminal tips 80 and manual tips 20 give a sum of 1500, a tips sum of 100 and
     * a total of 1600.
     */
    private void render() {
        Decimal terminal = Decimal.make(card.getTerminalCalculated());
        Decimal tipsTerminal = Decimal.make(card.getTipsTerminal());

        etManual.setText(manual.toString());
        etTerminal.setText(terminal.toString());
        etSum.setText(manual.add(terminal).toString());

        etTipsManual.setText(tipsManual.toString());
        etTipsTerminal.setText(tipsTerminal.toString());
        etTipsSum.setText(tipsTerminal.add(tipsManual).toString());

        etTotal.setText(manual.add(terminal).add(tipsTerminal).add(tipsManual).toString());
    }

    /**
     * Walks the tree depth-first in child order and goes only into visible groups. An invisible or
     * disabled EditText is skipped, and the search continues with the next child. The method
     * returns null when nothing matches.
     */
    private EditText getFirstVisibleAndEnabledEditText(ViewGroup container) {
        EditText edit = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof EditText) {
                EditText candidate = (EditText) child;
                if (candidate.getVisibility() == View.VISIBLE && candidate.isEnabled())
                    return candidate;
            } else if (child instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) child;
                if (group.getVisibility() == View.VISIBLE) {
                    edit = getFirstVisibleAndEnabledEditText(group);
                    if (edit != null) {
                        return edit;
                    }
                }
            }
        }
        return edit;
    }

    /**
     * On key up of Enter or numpad Enter, focus moves to nextFormField if there is one. Returning
     * false in all cases leaves the key event unconsumed, so it still reaches its other handlers.
     */
    private void addKeyListener(EditText editText, EditText nextFormField) {
        editText.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                    if (nextFormField != null) {
                        nextFormField.requestFocus();
                    }
                    return false;
                }
            }
            return false;
        });
    }


    /**
     * The previous error is cleared first. Text that fails to parse shows the invalid-input
     * message. The negative check runs before Utilities.validateDecimal, and a rejection by
     * validateDecimal shows the value_greater_than_max message. The method returns true only when
     * every check passes.
     */
    private boolean validateInput(EditText editText, TextInputLayout formLayout, boolean allowNegative) {
        try {
            formLayout.setError("");
            Decimal d = Decimal.make(editText.getText().toString());

            if (!allowNegative && d.isNegative()) {
                formLayout.setError(MainActivity.getInstance().getString(R.string.negative_value));
                return false;
            }

            if (!Utilities.validateDecimal(d)) {
                formLayout.setError(MainActivity.getInstance().getString(R.string.value_greater_than_max));
                return false;
            } else {
                return true;
            }


        } catch (Exception e) {
            formLayout.setError(MainActivity.getInstance().getString(R.string.invalid_input));
            return false;
        }
    }
}
