/*
 * Loads a product by id from the local database through DbAPI, using the customer id of the cart's
 * active order when there is one, as the connectivity fallback for ProductLoadByIDAsync. With a
 * listener, the product is passed straight on, even when it is null. Without one, a found product
 * goes to productLoadByIDAsyncPostExecute with the optional price and forceNewLine, and a missing
 * one triggers loadProductByBarcode with the same string.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class ProductLoadByIDOfflineAsync extends AsyncTask<String , Void ,String> {

    private String price = null;
    private Product product = null;
    private String productId = null;
    ProductLoadListener productLoadListener;

    private boolean forceNewLine  = false;

    public ProductLoadByIDOfflineAsync() {
    }

    public ProductLoadByIDOfflineAsync(ProductLoadListener productLoadListener) {
        this.productLoadListener = productLoadListener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The argument shapes match the online task: a null or absent second value leaves
            // price null, and a third value is ignored.
            if (params.length == 2) {
                String priceParam = params[1];
                if (priceParam != null) {
                    this.price = priceParam;
                }
            }
            if (params.length == 3) {
                this.price = params[1];
            }

            // Cleared first so that any exception below leaves product null, which onPostExecute
            // treats as not found.
            product = null;
            productId = params[0];
            String customerId = null;
            Cart cart = Cart.INSTANCE;
            if(cart.hasActiveOrder() && cart.getOrder().getCustomer() != null) {
                customerId = cart.getOrder().getCustomer().getId();
            }
            product = DbAPI.getProduct(productId, customerId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String param) {
        super.onPostExecute(param);

        if (productLoadListener == null) {
            // A null product also covers a failed database read, and the id string is then retried
            // as a barcode.
            if (product == null) {
                MainActivity.getInstance().getServerCallMethods().loadProductByBarcode(productId);
            } else {
                Decimal priceDecimal = null;
                if (price != null) {
                    priceDecimal = Decimal.make(price);
                }
                MainActivity.getInstance().getServerCallMethods().productLoadByIDAsyncPostExecute(product, priceDecimal, forceNewLine);
            }
        } else {
            productLoadListener.onProductLoaded(product);
        }

    }

    public void setForceNewLine(boolean forceNewLine){
        this.forceNewLine  = forceNewLine;
    }

    public interface ProductLoadListener {
        public void onProductLoaded(Product product);
    }
}
