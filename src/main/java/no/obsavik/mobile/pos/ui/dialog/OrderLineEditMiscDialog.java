package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * A miscellaneous product gets its text and price when it is sold.
 */
public class OrderLineEditMiscDialog extends DialogFragment {

    private OrderLine orderLine;

    public void setOrderLine(OrderLine orderLine) {
        this.orderLine = orderLine;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText text = new EditText(getActivity());
        text.setHint(R.string.text);
        final EditText price = new EditText(getActivity());
        price.setHint(R.string.price);
        // Signed input lets a negative price be entered.
        price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        form.addView(text);
        form.addView(price);
        if (orderLine != null) {
            text.setText(orderLine.getText());
            // A zero or missing price leaves the field empty so its hint shows.
            if (orderLine.getPrice() != null && !orderLine.getPrice().isZero()) {
                price.setText(orderLine.getPrice().toString());
            }
        }
        // Back and outside touches do not close it, and there is no cancel button, so the line
        // always gets its text and price.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.miscellaneous)
                .setView(form)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    if (orderLine == null) {
                        return;
                    }
                    orderLine.setText(text.getText().toString().trim());
                    String value = price.getText().toString().trim();
                    // An empty price becomes zero.
                    orderLine.setPrice(value.isEmpty() ? Decimal.ZERO : Decimal.make(value));
                    orderLine.setManualPrice(true);
                    // The line is recalculated first, then the order, so the order total includes
                    // the new line total.
                    orderLine.recalculate();
                    if (Cart.INSTANCE.hasActiveOrder()) {
                        Cart.INSTANCE.getOrder().recalculate();
                        EventAPI.orderLineEvent(PosEventAction.LINE_PRICE_CHANGED, Cart.INSTANCE.getOrder(), orderLine);
                        DbAPI.saveOrUpdate(Cart.INSTANCE.getOrder());
                    }
                    MainActivity.getInstance().getCartFragment().refreshCart();
                })
                .create();
    }
}
