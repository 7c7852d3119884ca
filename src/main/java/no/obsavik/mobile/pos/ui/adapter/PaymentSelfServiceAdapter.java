/*
 * Self-service version of the payment-type picker: each type is drawn as a labelled button, and a
 * tap starts that payment on the self-service scan fragment. Bonus, Vipps, Swish and invoice each
 * call their own method, and every other type calls the generic doPayment. After any tap,
 * including one that only shows a message, the dialog registered with setParentDialog is closed
 * with its dismiss listener cleared. When offline, invoice buttons are grayed, and Vipps buttons
 * too if VIPPS_ENABLED is set; the graying is visual only, and taps are handled the same way.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class PaymentSelfServiceAdapter extends ArrayAdapter<PaymentTypeWrapper> {
    /**
     * Null until setParentDialog is called; while null, taps run the payment action but close
     * nothing.
     */
    private Dialog parentDialog = null;
    private final List<CustomPaymentType> customPaymentTypes;

    public PaymentSelfServiceAdapter(Context context, List<PaymentTypeWrapper> paymentTypes) {
        // Resource id 0 because getView inflates the button layout itself.
        super(context, 0, paymentTypes);
        this.customPaymentTypes = DbAPI.getCustomPaymentTypes();
    }

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The inflated root is later cast to TextView, so the layout's root must be one.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.payments_more_dialog_button, parent, false);
        }
        if (!MainActivity.getInstance().isConnected()) {
            if (getItem(position).getType() == Payment.PaymentType.INVOICE) {
                convertView.setBackgroundResource(R.drawable.numpad_gray_button);
            }

            // The parameter defaults to false, so Vipps is grayed while offline only when
            // VIPPS_ENABLED is explicitly true.
            if (getItem(position).getType() == Payment.PaymentType.VIPPS && DbAPI.Parameters.getBoolean("VIPPS_ENABLED", false)) {
                convertView.setBackgroundResource(R.drawable.numpad_gray_button);
            }
        }
        ((TextView) convertView).setText(getPaymentTypeLabel(getItem(position)));
        convertView.setOnClickListener(v -> {
            // A bonus payment needs an order with a customer; without one, a customer-not-found
            // message is shown instead.
            if (getItem(position).getType() == Payment.PaymentType.BONUS) {
                if (Cart.INSTANCE.getOrder() != null && Cart.INSTANCE.getOrder().getCustomer() != null) {

                    // Equality is enough: a bonus of 150 against an order of 150 starts the bonus
                    // payment, while a bonus of 100 against 150 shows the too-low message.
                    if (Cart.INSTANCE.getOrder().getCustomer().getBonus().isGreaterOrEqual(Cart.INSTANCE.getOrder().getAmount())) {
                        MainActivity.getInstance().getSelfServiceScanFragment().doBonusPayment();
                    } else {
                        Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.bonus_is_less_then_amount), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(MainActivity.getInstance(), MainActivity.getInstance().getString(R.string.customer_not_found), Toast.LENGTH_LONG).show();
                }
            } else if (getItem(position).getType() == Payment.PaymentType.VIPPS) {
                MainActivity.getInstance().getSelfServiceScanFragment().doVippsPayment();
            } else if (getItem(position).getType() == Payment.PaymentType.SWISH) {
                MainActivity.getInstance().getSelfServiceScanFragment().doSwishPayment();
            } else if (getItem(position).getType() == Payment.PaymentType.INVOICE) {
                MainActivity.getInstance().getSelfServiceScanFragment().doInvoicePayment();
            } else {
                MainActivity.getInstance().getSelfServiceScanFragment().doPayment();
            }
            // Runs after every branch, so the dialog also closes when a bonus check fails and only
            // a toast was shown.
            if (parentDialog != null) {
                parentDialog.setOnDismissListener(null);
                parentDialog.dismiss();
            }
        });
        return convertView;
    }

    /**
     * Same mapping as the other picker: gift card kinds share one label, custom types are looked
     * up by id, and anything unmatched gives "-".
     */
    private String getPaymentTypeLabel(PaymentTypeWrapper paymentTypeWrapper) {
        switch (paymentTypeWrapper.getType()) {
            case CASH:
                return MainActivity.getInstance().getString(R.string.payment_cash);
            case CARD:
                return MainActivity.getInstance().getString(R.string.payment_card);
            case SK_GIFTCARD:
            case SK_COUPON:
            case GIFT_CARD:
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
                return MainActivity.getInstance().getString(R.string.payment_currency);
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
                // An unknown custom id falls through to the "-" placeholder.
                break;
        }
        return "-";
    }
}
