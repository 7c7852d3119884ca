/*
 * Loads a product by id from the product service, using the cart's active-order customer id when
 * present, and delivers it to MainActivity's server call methods or to a listener. Without a
 * listener, the optional price and forceNewLine reach productLoadByIDAsyncPostExecute, or the
 * offline task when not connected. With a listener only the product is passed, and the offline
 * fallback gets just the id.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

/**
 * Two async classes has been made up because of the necessary offline mode
 */
public class ProductLoadByIDAsync extends AsyncTask<String , Void ,String> {

    private String price = null;
    private Product product = null;
    private String productId = null;
    ProductLoadListener productLoadListener;

    private boolean forceNewLine  = false; // option to force new line in order

    public ProductLoadByIDAsync() {
    }

    public ProductLoadByIDAsync(ProductLoadListener productLoadListener) {
        this.productLoadListener = productLoadListener;
    }

    @Override
    protected String doInBackground(String... params) {
        productId = params[0];

        try {
            // Accepted shapes are (id), (id, price) and (id, price, extra); the third value is
            // ignored. For execute("42", "19.90"), price becomes "19.90", while a null second
            // value leaves price null.
            if (params.length == 2) {
                String priceParam = params[1];
                if (priceParam != null)
                    this.price = priceParam;
            }
            if (params.length == 3) {
                this.price = params[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String customerId = null;
            Cart cart = Cart.INSTANCE;
            if (cart.hasActiveOrder() && cart.getOrder().getCustomer() != null) {
                customerId = cart.getOrder().getCustomer().getId();
            }

            product = Server.getInstance().getProductService().loadProductById(params[0], customerId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String param) {
        super.onPostExecute(param);

        // Go to "online" version of the async loader
        if (productLoadListener == null) {
            if (MainActivity.getInstance().isConnected()) {
                Decimal priceDecimal = null;
                if (price != null) {
                    priceDecimal = Decimal.make(price);
                }
                MainActivity.getInstance().getServerCallMethods().productLoadByIDAsyncPostExecute(product, priceDecimal, forceNewLine);
            } else {
                // The offline task gets the same price and forceNewLine.
                ProductLoadByIDOfflineAsync offlineAsync = new ProductLoadByIDOfflineAsync();
                offlineAsync.setForceNewLine(forceNewLine);
                // When price is null this still passes two values, and the offline task's length-2
                // null check then leaves its price null.
                offlineAsync.execute(productId, price);
            }
        } else if (MainActivity.getInstance().isConnected()) {
            productLoadListener.onProductLoaded(product);
        } else {
            // The method reference adapts this class's listener to the offline class's separate
            // ProductLoadListener type.
            new ProductLoadByIDOfflineAsync(productLoadListener::onProductLoaded).execute(productId);
        }

    }

    /**
     * Takes effect only if set before onPostExecute runs. It is never sent to the server and is
     * ignored when a listener is set.
     */
    public void setForceNewLine(boolean forceNewLine) {
        this.forceNewLine = forceNewLine;
    }

    public interface ProductLoadListener {
        public void onProductLoaded(Product product);
    }
}
