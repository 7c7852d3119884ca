package no.obsavik.mobile.pos.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * A percent discount on the whole order; zero takes the discount away.
 */
public class OrderDiscountDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText percent = new EditText(getActivity());
        percent.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        percent.setHint(R.string.discount_percent);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.order_discount)
                .setView(percent)
                .setPositiveButton(R.string.ok, (d, w) -> {
                    String value = percent.getText().toString().trim();
                    // An empty field means zero, which takes the discount away.
                    Decimal p = value.isEmpty() ? Decimal.ZERO : Decimal.make(value);
                    Order order = Cart.INSTANCE.getOrder();
                    if (order == null) {
                        return;
                    }
                    for (OrderLine line : order.getLines()) {
                        // Zero clears the discount on every line, including lines allowDiscount
                        // would refuse.
                        if (p.isZero()) {
                            line.setDiscount(null);
                        } else if (Cart.INSTANCE.allowDiscount(line)) {
                            Discount discount = new Discount();
                            discount.setType(Discount.TYPE_PERCENT);
                            discount.setPercent(p);
                            line.setDiscount(discount);
                        }
                    }
                    // Totals are recalculated before the event and the save, so both carry the new
                    // amounts.
                    order.recalculate();
                    EventAPI.orderEvent(PosEventAction.ORDER_DISCOUNT_CHANGED, order);
                    DbAPI.saveOrUpdate(order);
                    MainActivity.getInstance().getCartFragment().refreshCart();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
