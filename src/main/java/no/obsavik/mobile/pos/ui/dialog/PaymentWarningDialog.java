/*
 * Warns that a payment leaves a balance and lets the cashier choose how to handle it, then reports
 * the choice to the fragment that opened it. show packs amount, balance, payment type, card and
 * terminal data into the arguments, together with the opener's tag. onCreateDialog binds the views
 * through the generated injector and picks which buttons appear from the payment type. Each button
 * handler reads the arguments again, calls the listener it finds by that tag, and dismisses;
 * onDismiss then calls onDismissPayment on that listener.
 */
package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.adapter.utils.UserInteractionInterceptor;

public class PaymentWarningDialog extends DialogFragment {

    /**
     * Set by the generated injector during onCreateDialog, so these are null before that call and
     * after reset.
     */
    TextView textBalance;
    TextView textDescription;
    Button buttonOk;
    Button buttonCancel;
    Button buttonCashback;
    Button buttonTips;

    /**
     * Implemented by the opening fragment, which is looked up by tag each time instead of being
     * held as a reference.
     */
    public interface PaymentWarningDialogListener {
        void onHandleOutstandingBalance(Payment.PaymentType paymentType, int customTypeId, Decimal amount, Decimal balance, int cardId, String cardName, int terminalType);

        void onDismissPayment();
    }

    /**
     * The listener must be a tagged Fragment that MainActivity's support fragment manager can
     * find, because only its tag goes into the arguments; balance is stored under ARG_DIFF.
     */
    public static <T extends Fragment & PaymentWarningDialogListener> void show(T listener, PaymentTypeWrapper paymentTypeWrapper, Decimal amount, Decimal balance, int cardId, String cardName, int terminalType) {

        PaymentWarningDialog dialog = new PaymentWarningDialog();
        Bundle args = new Bundle();
        args.putString("ARG_LISTENER_TAG", listener.getTag());
        args.putSerializable("ARG_AMOUNT", amount);
        args.putSerializable("ARG_DIFF", balance);
        args.putSerializable("ARG_PAYMENT_TYPE", paymentTypeWrapper);
        args.putInt("ARG_CARD_ID", cardId);
        args.putString("ARG_CARD_NAME", cardName);
        args.putInt("ARG_TERMINAL_TYPE", terminalType);
        dialog.setArguments(args);
        dialog.show(listener.getFragmentManager(), "PAYMENT_WARNING_DIALOG");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.dialog_payment_warning, null);
        // Must run before any field below is used, because the injector is what assigns them.
        ButterKnife.inject(this, dialogLayout);

        Decimal diff = (Decimal) getArguments().getSerializable("ARG_DIFF");
        textBalance.setText(diff.toString());

        PaymentTypeWrapper paymentTypeWrapper = (PaymentTypeWrapper) getArguments().getSerializable("ARG_PAYMENT_TYPE");

        // The tips button is enabled only if a TIPS product is found; any exception from the
        // lookup is treated as no product.
        boolean has_tips = false;
        try {
            has_tips = DbAPI.getProduct("TIPS", null) != null;
        } catch (Exception ignore) {
        }

        // CARD, CASHBACK and MANUAL_CARD replace OK with cashback and, when a TIPS product exists,
        // tips; every other type shows only OK with the other message.
        switch (paymentTypeWrapper.getType()) {
            case CARD:
            case CASHBACK:
            case MANUAL_CARD:
                buttonOk.setVisibility(View.GONE);
                buttonCashback.setVisibility(View.VISIBLE);
                buttonTips.setVisibility(has_tips ? View.VISIBLE : View.GONE);
                textDescription.setText(R.string.payment_warning_dialog_message);
                break;
            default:
                buttonOk.setVisibility(View.VISIBLE);
                buttonCashback.setVisibility(View.GONE);
                buttonTips.setVisibility(View.GONE);
                textDescription.setText(R.string.payment_warning_dialog_message_other);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogLayout);
        Dialog d = builder.create();
        // Both the dialog and the fragment are made non-cancelable, so back and outside touches
        // cannot close it without a button.
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        setCancelable(false);

        // When ARG_SHOW_MODAL is true, cancel is hidden, so the cashier has to pick one of the
        // handling buttons.
        if (getArguments().getBoolean("ARG_SHOW_MODAL", false)) {
            buttonCancel.setVisibility(View.GONE);
        }


        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInteractionInterceptor.wrapWindowCallback(getDialog().getWindow(), getActivity());
    }

    /**
     * Runs for every dismissal, including those started by the button handlers, so
     * onDismissPayment reaches the listener whenever it can be found by tag.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if(getListener()!=null) {
            getListener().onDismissPayment();
        }
    }

    /**
     * Passes the original payment type and its custom type id to the listener; if the listener or
     * payment type is missing, nothing is sent but the dialog still closes.
     */
    public void onClickOk(){
        Decimal amount = (Decimal) getArguments().getSerializable("ARG_AMOUNT");
        Decimal diff = (Decimal) getArguments().getSerializable("ARG_DIFF");
        PaymentTypeWrapper paymentTypeWrapper = (PaymentTypeWrapper) getArguments().getSerializable("ARG_PAYMENT_TYPE");
        int cardId = getArguments().getInt("ARG_CARD_ID");
        String cardName = getArguments().getString("ARG_CARD_NAME");
        int terminalType = getArguments().getInt("ARG_TERMINAL_TYPE");


        if(getListener()!=null && paymentTypeWrapper!=null) {
            getListener().onHandleOutstandingBalance(paymentTypeWrapper.getType(), paymentTypeWrapper.getCustomTypeId(), amount, diff, cardId, cardName, terminalType);
            getListener().onDismissPayment();
        }

        dismiss();
    }

    /**
     * If MainActivity has a numpad pay fragment, it resets its toggled payment type before the
     * listener hears that the payment was dismissed.
     */
    public void onClickCancel(){
        if(MainActivity.getInstance().getNumpadPayFragment()!=null) {
            MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType();
        }

        if(getListener()!=null) {
            getListener().onDismissPayment();
        }
        dismiss();
    }

    /**
     * Sends the balance as a CASHBACK payment with custom type id 0, whatever type the dialog was
     * opened with.
     */
    public void onClickCashback(){
        Decimal amount = (Decimal) getArguments().getSerializable("ARG_AMOUNT");
        Decimal diff = (Decimal) getArguments().getSerializable("ARG_DIFF");
        int cardId = getArguments().getInt("ARG_CARD_ID");
        String cardName = getArguments().getString("ARG_CARD_NAME");
        int terminalType = getArguments().getInt("ARG_TERMINAL_TYPE");
        getListener().onHandleOutstandingBalance(Payment.PaymentType.CASHBACK, 0, amount, diff, cardId, cardName, terminalType);

        dismiss();
    }

    /**
     * Same path as cashback but with TIP as the type; the button is visible only when the TIPS
     * product lookup succeeded.
     */
    public void onClickTips(){
        Decimal amount = (Decimal) getArguments().getSerializable("ARG_AMOUNT");
        Decimal diff = (Decimal) getArguments().getSerializable("ARG_DIFF");
        int cardId = getArguments().getInt("ARG_CARD_ID");
        String cardName = getArguments().getString("ARG_CARD_NAME");
        int terminalType = getArguments().getInt("ARG_TERMINAL_TYPE");
        getListener().onHandleOutstandingBalance(Payment.PaymentType.TIP, 0, amount, diff, cardId, cardName, terminalType);

        dismiss();
    }

    /**
     * Returns null when no fragment carries the stored tag; a found fragment that does not
     * implement the interface makes the cast throw ClassCastException.
     */
    private PaymentWarningDialogListener getListener(){
        return (PaymentWarningDialogListener) MainActivity.getInstance().getSupportFragmentManager().findFragmentByTag(getArguments().getString("ARG_LISTENER_TAG"));
    }

}
