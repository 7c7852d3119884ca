/*
 * Shows one row per product with its name, description, stock and price. Row views are reused
 * through a holder kept in each view's tag. updateData replaces the whole contents and refreshes
 * the list.
 */
package no.obsavik.mobile.pos.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;

public class ProductListAdapter extends ArrayAdapter<Product> {
    /**
     * Holds the latest list passed in, while the rows are read through getItem from the base
     * adapter.
     */
    List<Product> products;

    private class ViewHolder {
        private TextView product_name, product_description, product_stock, product_price;
    }

    public ProductListAdapter(Context context, int resource, List<Product> objects) {
        super(context, resource, objects);
        this.products = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its four text views are looked up once. A recycled row reuses
        // the holder kept in its tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.product_search_list, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.product_name = convertView.findViewById(R.id.list_product_name);
            viewHolder.product_description = convertView.findViewById(R.id.list_product_description);
            viewHolder.product_stock = convertView.findViewById(R.id.list_product_stock);
            viewHolder.product_price = convertView.findViewById(R.id.list_product_price);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.product_name.setText(getItem(position).getName());
        viewHolder.product_description.setText(getItem(position).getDescription());
        // Stock is left blank for miscellaneous products and when the app is not working online.
        // Otherwise restaurant mode shows the full decimal quantity and other modes show a whole
        // number.
        if (getItem(position).isMiscellaneous() || !MainActivity.getInstance().workOnline()) {
            viewHolder.product_stock.setText("");
        } else {
            if (AppConfig.getState().isRestaurant())
                viewHolder.product_stock.setText(String.valueOf(getItem(position).getStockQty()));
            else
                viewHolder.product_stock.setText(String.valueOf(getItem(position).getStockQty().toInteger()));
        }
        viewHolder.product_price.setText(Utilities.formatCurrency(getItem(position).getPrice()));

        return convertView;
    }

    @Override
    public Product getItem(int position) {
        return super.getItem(position);
    }

    public void updateData(List<Product> products) {
        this.products = products;
        // Clearing before adding makes the base adapter's own list match the new products before
        // the refresh.
        clear();
        addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an id does not stay with its product when the data changes.
        return position;
    }
}
