/*
 * Loads the components of the bundle whose id is the first parameter, passing the customer id of
 * the cart's active order when one is set, or null otherwise. When the call throws, it falls back
 * to the local database, but only while the activity reports no connection. Otherwise the empty
 * list created at the start is returned.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.data.BundleComponent;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import retrofit2.Call;
import retrofit2.Response;

public class BundleProductsLoadAsync extends AsyncTask<String, Void, List<BundleComponent>> {

    @Override
    protected List<BundleComponent> doInBackground(String... params) {

        List<BundleComponent> bundleComponents = new ArrayList<>();

        try {
            String customerId = null;
            Cart cart = Cart.INSTANCE;
            if (cart.hasActiveOrder() && cart.getOrder().getCustomer() != null) {
                customerId = cart.getOrder().getCustomer().getId();
            }

            Call<List<BundleComponent>> call = Server.getInstance().getProductService().loadBundleComponents(params[0], customerId);
            Response<List<BundleComponent>> response = call.execute();

            // A non-success response yields null here rather than the empty list, and the local
            // fallback is not tried in that case.
            bundleComponents = response.body();
        } catch (Exception e) {
            e.printStackTrace();

            if (!MainActivity.getInstance().isConnected()) {
                bundleComponents = DbAPI.getBundleComponents(params[0]);
            }
        }

        return bundleComponents;
    }
}
