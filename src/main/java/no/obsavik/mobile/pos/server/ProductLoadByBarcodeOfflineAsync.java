package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

/**
 * Offline counterpart of ProductLoadByBarcodeAsync: the product comes from the local database.
 */
public class ProductLoadByBarcodeOfflineAsync extends AsyncTask<String, Void, String> {

    /**
     * Stays null when the barcode is unknown or the lookup throws, and the listener then receives
     * null.
     */
    private Product product = null;
    private ProductLoadByBarcodeAsync.ProductLoadListener productLoadListener;

    public ProductLoadByBarcodeOfflineAsync() {
    }

    public ProductLoadByBarcodeOfflineAsync(ProductLoadByBarcodeAsync.ProductLoadListener productLoadListener) {
        this.productLoadListener = productLoadListener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            product = DbAPI.getProductByBarcode(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result string carries nothing; the product is passed on through the field.
        return "";
    }

    @Override
    protected void onPostExecute(String param) {
        super.onPostExecute(param);
        // Without a listener, the main activity's server call methods take the result.
        if (productLoadListener == null) {
            MainActivity.getInstance().getServerCallMethods().productLoadByBarcodeAsyncPostExecute(product);
        } else {
            productLoadListener.onProductLoaded(product);
        }
    }
}
