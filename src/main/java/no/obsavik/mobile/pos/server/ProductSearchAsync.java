/*
 * Searches products on the product service for a query, using the cart's active-order customer id
 * when present, and gives the list to a ProductSearchListener. If the device is not connected when
 * the task finishes, the query and listener are passed to ProductSearchOfflineAsync instead and
 * the server result is dropped.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class ProductSearchAsync extends AsyncTask<String, Void, Boolean> {
    private String searchQuery;
    /**
     * Starts empty, so if the call throws, the listener receives an empty list rather than null.
     */
    private List<Product> productResults = new ArrayList<>();
    private final ProductSearchListener listener;

    public ProductSearchAsync(ProductSearchListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        searchQuery = strings[0];

        try {
            String customerId = null;
            Cart cart = Cart.INSTANCE;
            if (cart.hasActiveOrder() && cart.getOrder().getCustomer() != null) {
                customerId = cart.getOrder().getCustomer().getId();
            }

            this.productResults = Server.getInstance().getProductService().searchProducts(searchQuery, customerId).execute().body();
        } catch (Exception e) {
            L.e(e);
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The Boolean result is not consulted; routing depends only on connectivity at completion.
        if (MainActivity.getInstance().isConnected()) {
            if (listener != null) {
                listener.onComplete(productResults);
            }
        } else {
            new ProductSearchOfflineAsync(listener).execute(searchQuery);
        }
    }

    public interface ProductSearchListener {
        void onComplete(List<Product> products);
    }
}
