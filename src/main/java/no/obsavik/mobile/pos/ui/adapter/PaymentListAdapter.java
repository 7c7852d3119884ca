/*
 * Lists the payments already added to the current sale, each row showing a label, an amount and a
 * delete control. Deleting a non-card payment goes straight to the numpad pay fragment's
 * deletePayment. Deleting a card payment instead sends a reversal request to a card terminal. With
 * exactly one terminal, that terminal is used directly; otherwise CardTerminalChooseDialog lets
 * the user pick one. The delete control is hidden on card rows whenever reversal is switched off
 * or there are no terminals, and setAcceptReversal only affects rows bound after it is called.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.TerminalRequest;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CardTerminalChooseDialog;
import no.obsavik.mobile.pos.util.UUIDUtil;

public class PaymentListAdapter extends ArrayAdapter<Payment> {

    private final List<Payment> payments;
    /**
     * Its size decides both whether card rows can be deleted and whether a terminal must be chosen
     * by the user.
     */
    private final List<CardTerminal> cardTerminals;
    /**
     * Starts true, so card rows show the delete control until setAcceptReversal(false) is called.
     */
    private boolean acceptReversal = true;

    public PaymentListAdapter(Context context, int layoutResourceId, List<Payment> payments, List<CardTerminal> cardTerminals) {
        super(context, layoutResourceId, payments);
        this.payments = payments;
        this.cardTerminals = cardTerminals;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.payments_list, parent, false);
        }

        // A fresh holder is filled on every bind and then attached as the row's tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.paymentType = convertView.findViewById(R.id.payment_type_text);
        viewHolder.paymentAmount = convertView.findViewById(R.id.payment_type_amount);
        viewHolder.deleteLine = convertView.findViewById(R.id.payment_delete_line);

        Payment payment = getItem(position);
        viewHolder.paymentType.setText(getPaymentTypeLabel(payment));
        // Currency payments show the amount in the foreign currency; every other type shows the
        // plain amount.
        if (payment.getType() == Payment.PaymentType.CURRENCY) {
            viewHolder.paymentAmount.setText(payment.getAmountInCurrency().toString());
        } else {
            viewHolder.paymentAmount.setText(payment.getAmount().toString());
        }
        // The control is reset to visible first because a recycled row may have been hidden while
        // it displayed a card payment.
        viewHolder.deleteLine.setVisibility(View.VISIBLE);
        if (payment.getType() == Payment.PaymentType.CARD) {
            // For example, a card row with an empty terminal list stays hidden even when
            // acceptReversal is true.
            if (!acceptReversal || cardTerminals.size() == 0) {
                viewHolder.deleteLine.setVisibility(View.GONE);
            }
        }
        viewHolder.deleteLine.setOnClickListener(v -> {
            try {
                // The payment is read again at click time, using the position captured at the last
                // bind.
                final Payment aPayment = getItem(position);
                switch (aPayment.getType()) {
                    case CARD:
                        // Card rows with no terminals never show the delete control, so in
                        // practice the chooser opens only when there are two or more terminals.
                        if (cardTerminals.size() == 1) {
                            reversalPayment(cardTerminals.get(0), aPayment);
                        } else {
                            DialogFragment cardTerminalDialog = new CardTerminalChooseDialog(new CardTerminalChooseDialog.CardTerminalChooseDialogListener() {
                                @Override
                                public void onCardTerminalSelected(CardTerminal cardTerminal) {
                                    reversalPayment(cardTerminal, aPayment);
                                }

                                @Override
                                public void onCardTerminalCanceled() {
                                    // Cancelling the chooser is reported to the pay fragment
                                    // through onDismissPayment, and no reversal is sent.
                                    MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                                }
                            });
                            cardTerminalDialog.setCancelable(true);
                            cardTerminalDialog.show(MainActivity.getInstance().getSupportFragmentManager(), "CardTerminalChooseDialog");
                        }
                        break;
                    default:
                        // Every type except CARD is removed directly, with no terminal involved.
                        MainActivity.getInstance().getNumpadPayFragment().deletePayment(aPayment);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * Checks the terminal, opens it, and sends a reversal built from the payment's number, card id
     * and amount. Every failure path ends in a toast.
     */
    private void reversalPayment(CardTerminal cardTerminal, Payment payment) {
        try {
            // A null or disconnected terminal is rejected before open is called.
            if (cardTerminal == null || !cardTerminal.isConnected()) {
                Toast.makeText(getContext(), R.string.terminal_not_connected, Toast.LENGTH_SHORT).show();
                return;
            }

            // An open result of 0 reports a missing connection and 1 proceeds with the request;
            // any other value does nothing here.
            int operRes = cardTerminal.open();
            switch (operRes) {
                case 0:
                    L.d("No connection to card terminal. Can't process reversal call.");
                    Toast.makeText(MainActivity.getInstance(), "No connection to card terminal. Can't process reversal call.", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    TerminalRequest request = new TerminalRequest();
                    // Each reversal gets a new time-based UUID as its request id.
                    request.setUuid(UUIDUtil.getTimeBasedUUID().toString());
                    request.setOperID("0000");
                    request.setTransferType(50);
                    // The payment's number is sent as the payment condition code, and its card id
                    // is sent as host data in string form.
                    request.setPaymentConditionCode(payment.getNumber());
                    request.setHostData(String.valueOf(payment.getCardId()));
                    // The amount is scaled by 100 before conversion to an integer; for example,
                    // 125.50 becomes 12550.
                    request.setTotalAmount(payment.getAmount().multiply(Decimal.HUNDRED).toInteger());
                    request.setTotalPurchaseAmount(0);

                    // The outcome of the reversal is not checked here, and the payment is not
                    // removed by this method.
                    cardTerminal.reversal(request);
            }
        } catch (Exception ex) {
            // Any exception during open or reversal is reported with the same not-connected
            // message as the early check.
            Toast.makeText(getContext(), R.string.terminal_not_connected, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Payment getItem(int index) {
        return super.getItem(index);
    }

    /**
     * Only affects card rows, and only when they are next bound.
     */
    public void setAcceptReversal(boolean acceptReversal) {
        this.acceptReversal = acceptReversal;
    }

    /**
     * Unlike the pickers, this uses details of the actual payment: a card's name when it is
     * non-empty, the gift card number when present, and the cash label with the currency id in
     * parentheses for currency payments.
     */
    private String getPaymentTypeLabel(Payment payment) {
        // A wrapper is built here so custom types are resolved by the same id lookup the pickers
        // use.
        PaymentTypeWrapper paymentTypeWrapper = new PaymentTypeWrapper(payment.getType(), payment.getCustomTypeId());
        switch (paymentTypeWrapper.getType()) {
            case CASH:
                return MainActivity.getInstance().getString(R.string.payment_cash);
            case CARD:
                if (payment.getCardName() != null && payment.getCardName().length() > 0) {
                    return payment.getCardName();
                }
                return MainActivity.getInstance().getString(R.string.payment_card);
            case SK_GIFTCARD:
            case SK_COUPON:
            case GIFT_CARD:
                if (payment.getNumber() != null) {
                    return MainActivity.getInstance().getString(R.string.gift_card) + " " + payment.getNumber();
                }
                return MainActivity.getInstance().getString(R.string.payment_giftcard);
            case TIP:
                return MainActivity.getInstance().getString(R.string.payment_tip);
            case INVOICE:
                return MainActivity.getInstance().getString(R.string.payment_invoice);
            case CHEQUE:
                return MainActivity.getInstance().getString(R.string.payment_cheque);
            case BONUS:
                return MainActivity.getInstance().getString(R.string.payment_bonus);
            case EXTERNAL_GIFTCARD:
                return MainActivity.getInstance().getString(R.string.payment_external_gift_card);
            case CASHBACK:
                return MainActivity.getInstance().getString(R.string.payment_cashback);
            case CURRENCY:
                return MainActivity.getInstance().getString(R.string.cash) + " (" + payment.getCurrencyId() + ")";
            case VIPPS:
                return MainActivity.getInstance().getString(R.string.payment_vipps);
            case SWISH:
                return MainActivity.getInstance().getString(R.string.swish);
            case HOTEL:
                return MainActivity.getInstance().getString(R.string.payment_hotel);
            case KLARNA:
                return MainActivity.getInstance().getString(R.string.payment_klarna);
            case MANUAL_CARD:
                return MainActivity.getInstance().getString(R.string.payment_manual_card);
            case CUSTOM:
                CustomPaymentType paymentType = DbAPI.getCustomPaymentType(paymentTypeWrapper.getCustomTypeId());
                if (paymentType != null) {
                    return paymentType.getName();
                }
                // A missing custom type falls through to "-".
                break;
        }
        return "-";
    }

    /**
     * Holds the row's type, amount and delete views so one bind can fill them together.
     */
    private class ViewHolder {
        private TextView paymentType;
        private TextView paymentAmount;
        private TextView deleteLine;
    }
}
