/*
 * Binds order lines to list rows for a split-order cart. Each row shows the line's text, quantity
 * and total, an optional nested list of component lines, and a discount block filled from
 * Cart.INSTANCE's summary discount for that line. Rows are recycled through a ViewHolder kept as
 * the view's tag, so getView rewrites each field on every call. Quantities pass through pretifyQty
 * so whole numbers show without decimals. A split handler can be stored with setHandler.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class CartOrderLinesListDragDropAdapter extends ArrayAdapter<OrderLine> {

    List<OrderLine> objects;
    Context context;
    private CartOrderLinesListHandlerListener handler;

    /**
     * Callbacks for splitting one order line, either by a quantity or into a number of parts, each
     * given as a Decimal.
     */
    public interface CartOrderLinesListHandlerListener {
        void onSplitByQty(OrderLine singleOrderLine, Decimal qty);
        void onSplitIntoParts(OrderLine singleOrderLine, Decimal parts);
    }

    /**
     * Caches the row's child views after a single findViewById pass, so recycled rows skip the
     * lookups.
     */
    private class ViewHolder {
        private TextView tvName;
        private TextView tvQuantity;
        private TextView tvTotalLinePrice;

        private LinearLayout llLineDiscount;
        private TextView tvDiscount;
        private TextView tvDiscountPercent;
        private TextView tvDiscountAmount;

        private LinearLayout llLineComponents;
    }

    public CartOrderLinesListDragDropAdapter(Context context, List<OrderLine> objects) {
        // ArrayAdapter inflates this layout and writes the item's toString into tvName; getView
        // then overwrites tvName with the line text.
        super(context, R.layout.split_order_cart_fragment_orderline, R.id.tvName, objects);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public @NonNull View getView(final int position, @Nullable View convertView, ViewGroup parent) {
        ViewHolder convertViewHolder;

        if (convertView == null) {
            // Passing null as the convert view makes ArrayAdapter inflate a fresh row; the holder
            // is attached as its tag below.
            convertView = super.getView(position, null, parent);
            convertViewHolder = new ViewHolder();

            convertViewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertViewHolder.tvQuantity = (TextView) convertView.findViewById(R.id.tvQuantity);
            convertViewHolder.tvTotalLinePrice = (TextView) convertView.findViewById(R.id.tvTotalLinePrice);

            convertViewHolder.llLineDiscount = (LinearLayout) convertView.findViewById(R.id.llLineDiscount);
            convertViewHolder.tvDiscount = (TextView) convertView.findViewById(R.id.tvDiscount);
            convertViewHolder.tvDiscountPercent = (TextView) convertView.findViewById(R.id.tvDiscountPercent);
            convertViewHolder.tvDiscountAmount = (TextView) convertView.findViewById(R.id.tvDiscountAmount);

            convertViewHolder.llLineComponents = (LinearLayout) convertView.findViewById(R.id.llLineComponents);
            convertView.setTag(convertViewHolder);
        } else
            convertViewHolder = (ViewHolder) convertView.getTag();

        OrderLine orderLine = getItem(position);
        boolean drawDivider = true;

        convertViewHolder.tvName.setText(getItem(position).getText());
        convertViewHolder.tvQuantity.setText(pretifyQty(getItem(position).getQuantity().toBigDecimal()));
        convertViewHolder.tvTotalLinePrice.setText(getItem(position).getLineTotal().toString());

        // Component rows are shown only for a non-null, non-empty list. A line with components
        // also sets drawDivider to false, which later decides whether the discount block may
        // collapse.
        if ((orderLine.getComponents() != null) && (orderLine.getComponents().size() > 0)) {
            drawDivider = false;
            convertViewHolder.llLineComponents.setVisibility(View.VISIBLE);
            // A recycled row may still hold the previous line's component views, so they are
            // cleared before new ones are added.
            convertViewHolder.llLineComponents.removeAllViews();

            for (OrderLine orderLineComponent : orderLine.getComponents()) {
                View lineComponentView = LayoutInflater.from(getContext()).inflate(R.layout.order_line_split_bundle_item, null);

                TextView componentName = lineComponentView.findViewById(R.id.bundle_component_name);
                TextView componentQuantity = lineComponentView.findViewById(R.id.bundle_component_quantity);
                TextView componentLineTotal = lineComponentView.findViewById(R.id.bundle_component_total);

                componentName.setText(orderLineComponent.getText());
                componentQuantity.setText(pretifyQty(orderLineComponent.getQuantity().toBigDecimal()));
                // A component whose total is zero shows a blank total instead of a zero amount.
                if (!orderLineComponent.getLineTotal().isZero()) {
                    componentLineTotal.setText(orderLineComponent.getLineTotal().toString());
                }
                else {
                    componentLineTotal.setText("");
                }
                
                convertViewHolder.llLineComponents.addView(lineComponentView);
            }
        }
        else {
            convertViewHolder.llLineComponents.setVisibility(View.GONE);
        }

        // The discount block is filled only when Cart returns a non-null summary discount for this
        // line.
        Discount summaryDiscount = Cart.INSTANCE.getSummaryDiscount(orderLine);
        if (summaryDiscount != null) {
            convertViewHolder.llLineDiscount.setVisibility(View.VISIBLE);
            convertViewHolder.tvDiscount.setVisibility(View.VISIBLE);
            convertViewHolder.tvDiscountPercent.setText(summaryDiscount.getPercent().toString() + " %");
            // The amount is multiplied by -1 for display, so a discount amount of 20.00 is shown
            // as -20.00.
            convertViewHolder.tvDiscountAmount.setText(summaryDiscount.getAmount().multiply(Decimal.NEGATIVE_ONE).toString());
        } else {
            // INVISIBLE keeps the label's space in the layout, so the row height stays the same.
            // The whole block is set to GONE only when the row shows components; otherwise it is
            // left as it is.
            convertViewHolder.tvDiscount.setVisibility(View.INVISIBLE);
            convertViewHolder.tvDiscountPercent.setText("");
            convertViewHolder.tvDiscountAmount.setText("");

            if (!drawDivider)
                convertViewHolder.llLineDiscount.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Nullable
    @Override
    public OrderLine getItem(int position) {
        return super.getItem(position);
    }

    public void setHandler(CartOrderLinesListHandlerListener handler) {
        this.handler = handler;
    }
    
    /**
     * Drops decimals only from whole numbers. For 3.000 the remainder is 0.000, which compareTo
     * treats as equal to zero, so setScale(0) returns "3" with nothing rounded away. For 2.50 the
     * remainder is 0.50, so "2.50" is returned as given.
     */
    private String pretifyQty(BigDecimal qty) {
        if (qty.remainder(BigDecimal.ONE).compareTo(BigDecimal.ZERO) == 0) 
            return qty.setScale(0, RoundingMode.HALF_UP).toPlainString();
        else return qty.toPlainString();
    }

}
