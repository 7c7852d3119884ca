package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * The lines of the cart's order: text, quantity, total and the discount, with the selected line
 * marked.
 */
public class CartOrderLinesListAdapter extends ArrayAdapter<OrderLine> {

    /**
     * -1 means no line is selected. No position equals it, so every row gets the white background.
     */
    private int selectedLineIndex = -1;

    public CartOrderLinesListAdapter(Context context, List<OrderLine> lines) {
        super(context, R.layout.split_order_cart_fragment_orderline, R.id.tvName, lines);
    }

    public void setSelectedLineIndex(int selectedLineIndex) {
        this.selectedLineIndex = selectedLineIndex;
        // Rebinds all rows so the highlight leaves the old line and lands on the new one.
        notifyDataSetChanged();
    }

    public int getSelectedLineIndex() {
        return selectedLineIndex;
    }

    @Override
    public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The base class reuses or inflates the row and sets tvName from the item's toString().
        // The text is overwritten just below.
        View view = super.getView(position, convertView, parent);
        OrderLine line = getItem(position);
        ((TextView) view.findViewById(R.id.tvName)).setText(line.getText());
        ((TextView) view.findViewById(R.id.tvQuantity)).setText(line.getQuantity().toString());
        ((TextView) view.findViewById(R.id.tvTotalLinePrice)).setText(line.getLineTotal().toString());
        LinearLayout discountRow = view.findViewById(R.id.llLineDiscount);
        // The cart works out the discount for the line. null means the line has none.
        Discount discount = Cart.INSTANCE.getSummaryDiscount(line);
        if (discount != null) {
            discountRow.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tvDiscountPercent)).setText(discount.getPercent() + " %");
            ((TextView) view.findViewById(R.id.tvDiscountAmount)).setText(discount.getAmount().multiply(Decimal.NEGATIVE_ONE).toString());
        } else {
            // The row must be hidden explicitly, because a recycled view may still show the
            // discount of an earlier line.
            discountRow.setVisibility(View.GONE);
        }
        // Component rows are always hidden in this list, whatever the recycled view showed.
        view.findViewById(R.id.llLineComponents).setVisibility(View.GONE);
        // Both branches set a colour, so a recycled row never keeps a stale highlight.
        view.setBackgroundColor(position == selectedLineIndex
                ? ContextCompat.getColor(getContext(), R.color.light_blue_500)
                : ContextCompat.getColor(getContext(), R.color.Color_White));
        return view;
    }
}
