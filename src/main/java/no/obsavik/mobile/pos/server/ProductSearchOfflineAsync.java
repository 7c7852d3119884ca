package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.util.ProductSorter;

/**
 * Offline counterpart of ProductSearchAsync: searches the local product table.
 */
public class ProductSearchOfflineAsync extends AsyncTask<String, Void, List<Product>> {

    /**
     * Caps the rows read from the database before they are sorted.
     */
    private static final int MAX_RESULTS = 200;

    private final ProductSearchAsync.ProductSearchListener listener;

    public ProductSearchOfflineAsync(ProductSearchAsync.ProductSearchListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<Product> doInBackground(String... params) {
        try {
            // params[0] is both the search text and what the sorter orders the results by.
            return new ProductSorter().sortProducts(DbAPI.searchProducts(params[0], MAX_RESULTS), params[0]);
        } catch (Exception e) {
            L.e(e);
            // On failure the listener still gets an answer, an empty list.
            return new ArrayList<>();
        }
    }

    @Override
    protected void onPostExecute(List<Product> products) {
        if (listener != null) {
            listener.onComplete(products);
        }
    }
}
