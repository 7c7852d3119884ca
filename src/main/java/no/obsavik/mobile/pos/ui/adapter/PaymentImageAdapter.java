/*
 * Renders each payment type in the list as a tappable button whose text is the type's localized
 * label, or the stored name for custom types. When the activity reports no connection, invoice
 * buttons get a gray background and taps on them are ignored. A valid tap hands the chosen type to
 * the numpad pay fragment and then closes the dialog registered through setParentDialog. If no
 * dialog was registered, the type is still selected but nothing is dismissed.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.CustomPaymentType;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class PaymentImageAdapter extends ArrayAdapter<PaymentTypeWrapper> {
    private final List<CustomPaymentType> customPaymentTypes;
    /**
     * Stays null until setParentDialog is called; taps before that still select a type but close
     * nothing.
     */
    private Dialog parentDialog = null;

    public PaymentImageAdapter(Context context, List<PaymentTypeWrapper> paymentTypes) {
        // Resource id 0 is passed because getView inflates its own button layout instead of
        // relying on ArrayAdapter's default inflation.
        super(context, 0, paymentTypes);
        this.customPaymentTypes = DbAPI.getCustomPaymentTypes();
    }

    public void setParentDialog(Dialog parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, so only a null convertView triggers inflation.
        if (convertView == null) {
            // The root of this layout must be a TextView, since the label is set through a direct
            // cast further down.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.payments_more_dialog_button, parent, false);
        }
        // Connectivity is read each time a row is bound, so the gray state reflects the connection
        // at bind time, not at construction.
        if (!MainActivity.getInstance().isConnected()) {
            if (getItem(position).getType() == Payment.PaymentType.INVOICE) {
                convertView.setBackgroundResource(R.drawable.numpad_gray_button);
            }
        }
        ((TextView) convertView).setText(getPaymentTypeLabel(getItem(position)));
        // The listener is replaced on every bind so a recycled view always acts on its current
        // position.
        convertView.setOnClickListener(v -> {
            if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                // Repeats the offline rule at tap time: an invoice is selectable only while
                // connected, and every other type is always selectable.
                if (MainActivity.getInstance().isConnected() || getItem(position).getType() != Payment.PaymentType.INVOICE) {
                    MainActivity.getInstance().getNumpadPayFragment().setToggledPaymentType(getItem(position));
                    if (parentDialog != null) {
                        // The dismiss listener is cleared before dismissing, so whatever it would
                        // do on a plain dismissal does not run after a payment type was chosen.
                        parentDialog.setOnDismissListener(null);
                        parentDialog.dismiss();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Maps the wrapper's type to a display string; the three gift card kinds share one label, and
     * a custom type is looked up by its id on each call.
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
            case HOTEL:
                return MainActivity.getInstance().getString(R.string.payment_hotel);
            case KLARNA:
                return MainActivity.getInstance().getString(R.string.payment_klarna);
            case MANUAL_CARD:
                return MainActivity.getInstance().getString(R.string.payment_manual_card);
            case SWISH:
                return MainActivity.getInstance().getString(R.string.swish);
            case CUSTOM:
                CustomPaymentType paymentType = DbAPI.getCustomPaymentType(paymentTypeWrapper.getCustomTypeId());
                if (paymentType != null) {
                    return paymentType.getName();
                }
                // A custom id with no stored type falls through to the "-" placeholder, as does
                // any type not listed in the switch.
                break;
        }
        return "-";
    }
}
