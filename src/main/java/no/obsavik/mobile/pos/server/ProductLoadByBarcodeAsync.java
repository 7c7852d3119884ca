/*
 * Looks up a product by barcode on the product service, priced for the customer of the cart's
 * active order when there is one, and then routes the result by connectivity. Connectivity is
 * checked only after the network call. When connected, the product goes to the listener, or else
 * to MainActivity's server call methods, and it is null if the call failed. When not connected,
 * the barcode is handed to ProductLoadByBarcodeOfflineAsync together with the same listener.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

public class ProductLoadByBarcodeAsync extends AsyncTask<String , Void ,String> {
    Product product = null;
    String productBarcode = null;

    ProductLoadListener productLoadListener;

    public ProductLoadByBarcodeAsync() {
    }

    public ProductLoadByBarcodeAsync(ProductLoadListener productLoadListener) {
        this.productLoadListener = productLoadListener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Kept in a field because onPostExecute needs it for the offline fallback.
        productBarcode = params[0];

        try {
            String customerId = null;
            Cart cart = Cart.INSTANCE;
            if (cart.hasActiveOrder() && cart.getOrder().getCustomer() != null) {
                customerId = cart.getOrder().getCustomer().getId();
            }

            product = Server.getInstance().getProductService().loadProductByBarcode(params[0], customerId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The returned string is unused; results travel through the product and productBarcode
        // fields.
        return "";
    }

    @Override
    protected void onPostExecute(String param) {
        super.onPostExecute(param);

        // Go to "online" version of the async loader
        if (MainActivity.getInstance().isConnected()) {
            if (productLoadListener == null) {
                MainActivity.getInstance().getServerCallMethods().productLoadByBarcodeAsyncPostExecute(product);
            } else {
                productLoadListener.onProductLoaded(product);
            }
        } else {
            // Local fallback because of impaired communication
            if (productLoadListener == null) {
                new ProductLoadByBarcodeOfflineAsync().execute(productBarcode);
            } else {
                new ProductLoadByBarcodeOfflineAsync(productLoadListener).execute(productBarcode);
            }
        }
    }

    public interface ProductLoadListener {
        public void onProductLoaded(Product product);
    }
}
