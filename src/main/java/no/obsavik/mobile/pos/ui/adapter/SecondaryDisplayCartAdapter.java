/*
 * Renders cart order lines for a secondary display. Each row shows the line's name, quantity, unit
 * price and line total, plus an optional seller, bundle components and a discount. View lookups
 * are cached in a ViewHolder kept in the row's tag. Seller names are looked up in the sales-person
 * list held by the main activity's shell. One position can be marked activated through
 * setSelectedLineIndex, which also triggers a redraw.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Properties;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter to show what items are in the cart.
 */
public class SecondaryDisplayCartAdapter extends ArrayAdapter<OrderLine> {

    /**
     * -1 means no line is selected, because positions start at 0 and never match it.
     */
    private long selectedLineIndex = -1;

    public SecondaryDisplayCartAdapter(Context context, List<OrderLine> objects) {

        // The row layout is chosen once by whether the lowercased manufacturer name contains
        // "hcd". ArrayAdapter fills name_of_item itself when it inflates a row.
        super(context, (Build.MANUFACTURER.toLowerCase().contains("hcd") ? R.layout.display_cart_list_item_hcd : R.layout.display_cart_list_item),
                R.id.name_of_item, objects);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        SecondaryDisplayCartAdapter.ViewHolder holder;

        if (convertView == null) {
            // Passing a null convertView makes ArrayAdapter inflate a fresh row from the
            // constructor's layout. getView overwrites the default text below.
            view = super.getView(position, null, parent);
            holder = new ViewHolder();

            holder.text_nameOfItem = view.findViewById(R.id.name_of_item);
            holder.text_priceOfItem = view.findViewById(R.id.price_of_item);
            holder.text_qty = view.findViewById(R.id.text_qtx);
            holder.text_price = view.findViewById(R.id.price);
            holder.llLineComponents = view.findViewById(R.id.llLineComponents);
            holder.llLineDiscount = view.findViewById(R.id.llLineDiscount);
            holder.llLineSeller = view.findViewById(R.id.llLineSeller);
            holder.tvDiscount = view.findViewById(R.id.tvDiscount);
            holder.tvDiscountAmount = view.findViewById(R.id.tvDiscountAmount);
            holder.tvDiscountPercent = view.findViewById(R.id.tvDiscountPercent);
            holder.tvSellerName = view.findViewById(R.id.tvSellerName);

            // Reused rows take their holder from this tag and skip every findViewById.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SecondaryDisplayCartAdapter.ViewHolder) view.getTag();
        }

        OrderLine orderline = getItem(position);


        // Name precedence: the line's own non-empty text, then the product name, then a fixed
        // placeholder.
        if(!StringUtils.isEmpty(orderline.getText()))
        {
            holder.text_nameOfItem.setText(orderline.getText());
        }else if (orderline.getProduct()!= null){
            holder.text_nameOfItem.setText(orderline.getProduct().getName());
        }else {
            holder.text_nameOfItem.setText("Product is NULL");
        }

        holder.text_qty.setText(orderline.getQuantity().toString());
        holder.text_price.setText(orderline.getPrice().toString());
        holder.text_priceOfItem.setText(orderline.getLineTotal().toString());

        // The seller row is shown only for a non-null, non-empty sales-person id.
        if (orderline.getSalesPersonId() != null && !orderline.getSalesPersonId().isEmpty()) {
            holder.llLineSeller.setVisibility(View.VISIBLE);

            if(MainActivity.getInstance().getMainShell().getSalesPersons() != null)
                for(Properties p : MainActivity.getInstance().getMainShell().getSalesPersons()) {
                    // Every sales-person record needs an "id" property, because equals is called
                    // on it. If several records match, the last one's name stays.
                    if(p.getProperty("id").equals(orderline.getSalesPersonId())) {
                        holder.tvSellerName.setText(p.getProperty("name"));
                    }
                }

        } else {
            holder.llLineSeller.setVisibility(View.GONE);
            holder.tvSellerName.setText("");
        }

        if (orderline.getComponents() != null && orderline.getComponents().size() > 0) {
            holder.llLineComponents.setVisibility(View.VISIBLE);
            // A reused row still holds the component views of the line it last showed. Clearing
            // them first keeps components from piling up across rebinds.
            holder.llLineComponents.removeAllViews();

            for (OrderLine component : orderline.getComponents()) {


                View v = LayoutInflater.from(this.getContext()).inflate(R.layout.display_order_line_bundle_item, null);

                TextView componentName = v.findViewById(R.id.bundle_component_name);
                TextView componentPrice = v.findViewById(R.id.bundle_component_price);

                componentName.setText(component.getText());

                // A zero component total is shown as blank text. Whether the price field is
                // visible depends separately on the component's unit price.
                if (!component.getLineTotal().isZero()) {
                    componentPrice.setText(component.getLineTotal().toString());
                } else {
                    componentPrice.setText("");
                }

                if (!component.getPrice().isZero()) {
                    componentPrice.setVisibility(View.VISIBLE);
                } else {
                    componentPrice.setVisibility(View.GONE);
                }

                holder.llLineComponents.addView(v);
            }
        } else {
            holder.llLineComponents.setVisibility(View.GONE);
        }

        // Views are recycled, so the activated state is reset first and then set only for the
        // selected position.
        view.setActivated(false);

        if(position == selectedLineIndex){
            view.setActivated(true);
        }else{
            view.setSelected(false);
        }


        if (orderline.getDiscount() != null) {
            holder.llLineDiscount.setVisibility(View.VISIBLE);
            holder.tvDiscount.setVisibility(View.VISIBLE);

            // The base covers the line plus each component's amount without discount, so the
            // discount is shown relative to the whole bundle.
            Decimal amountWithoutDiscount = orderline.getAmountWithoutDiscount();

            if (orderline.getComponents() != null) {
                for (OrderLine component : orderline.getComponents()) {
                    amountWithoutDiscount = amountWithoutDiscount.add(component.getAmountWithoutDiscount());
                }
            }

            // type 0 is a percent discount
            if (orderline.getDiscount().getType() == Discount.TYPE_PERCENT) {
                holder.tvDiscountPercent.setText(orderline.getDiscount().getPercent().toString() + " %");
                // For a percent discount, the amount comes from Discount.calculateDiscount on the
                // base and is negated so it reads as a deduction.
                holder.tvDiscountAmount.setText(Discount.calculateDiscount(amountWithoutDiscount, orderline.getDiscount().getPercent()).multiply(Decimal.NEGATIVE_ONE).toString());
            } else {
                // For an amount discount, the percent is derived from the base. For example, 25
                // off a base of 200 gives 25 / 200 * 100 = 12.5. A zero base keeps 0.0 and avoids
                // division by zero.
                double dPercent = 0.0;
                if (!amountWithoutDiscount.isZero()) {
                    dPercent = orderline.getDiscount().getAmount().toDouble() / amountWithoutDiscount.toDouble() * 100.0;
                }
                holder.tvDiscountPercent.setText(String.format("%s %%", Decimal.make(dPercent)));
                holder.tvDiscountAmount.setText(orderline.getDiscount().getAmount().multiply(Decimal.NEGATIVE_ONE).toString());
            }
        } else {
            // With no discount, the discount texts are cleared and the whole discount row ends up
            // GONE.
            holder.llLineDiscount.setVisibility(View.VISIBLE);
            holder.tvDiscount.setVisibility(View.INVISIBLE);
            holder.tvDiscountPercent.setText("");
            holder.tvDiscountAmount.setText("");
            holder.llLineDiscount.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public OrderLine getItem(int position) {
        return super.getItem(position);
    }



    /**
     * Calling notifyDataSetChanged redraws the rows so the new selection is shown as activated.
     */
    public void setSelectedLineIndex(long selectedLineIndex) {
        this.selectedLineIndex = selectedLineIndex;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the row's place in the list rather than a
        // particular order line.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    private class ViewHolder {
        TextView text_nameOfItem;
        TextView text_priceOfItem;
        TextView text_qty;
        TextView text_price;
        LinearLayout llLineComponents;
        LinearLayout llLineDiscount;
        LinearLayout llLineSeller;
        TextView tvDiscount;
        TextView tvDiscountPercent;
        TextView tvDiscountAmount;
        TextView tvSellerName;
    }
}
