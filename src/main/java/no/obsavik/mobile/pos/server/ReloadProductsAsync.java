/*
 * Gathers the ids of the products in the current cart order, fetches fresh copies of those
 * products from the server for the order's customer, and hands them to the main activity to reload
 * the cart. The network call runs in doInBackground, and the products field carries the result to
 * onPostExecute on the UI thread.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class ReloadProductsAsync extends AsyncTask<String, Void, String> {

    /**
     * Starts as an empty list, so onPostExecute still gets a list when no ids are found or the
     * request throws.
     */
    List<Product> products = new ArrayList<>();

    @Override
    protected String doInBackground(String... params) {
        try {

            /* fetch customer_id and product_id_list */
            String customerId = null;
            // The customer id stays null unless there is an active order with a customer set.
            if (Cart.INSTANCE.hasActiveOrder() && (Cart.INSTANCE.getOrder().getCustomer() != null)) {
                customerId = Cart.INSTANCE.getOrder().getCustomer().getId();
            }

            List<String> productIds = new ArrayList<>();
            for (OrderLine orderLine : Cart.INSTANCE.getOrder().getLines()) {
                // Miscellaneous products are skipped, and a product that appears on several lines
                // is added once for each line.
                if (!orderLine.getProduct().isMiscellaneous())
                    productIds.add(orderLine.getProduct().getId());

                /* include components if any */
                if (orderLine.getComponents() != null && orderLine.getComponents().size() > 0) {
                    for (OrderLine orderComponentLine : orderLine.getComponents()) {
                        if (!orderComponentLine.getProduct().isMiscellaneous())
                            productIds.add(orderComponentLine.getProduct().getId());
                    }
                }
            }

            // With no ids, no request is made and the cart is reloaded with an empty list; a
            // missing response body is also turned into an empty list.
            if (!productIds.isEmpty()) {
                products = Server.getInstance().getProductService().loadProducts(productIds, customerId).execute().body();
                if (products == null) {
                    products = new ArrayList<>();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        MainActivity.getInstance().getServerCallMethods().reloadCartProducts(products);
    }

}
