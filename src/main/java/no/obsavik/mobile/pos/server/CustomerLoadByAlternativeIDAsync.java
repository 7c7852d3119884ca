/*
 * Looks up a customer by the alternative id in the second parameter, keeping the first as shopId.
 * When a customer is found, it becomes the customer of the cart's order, with an empty order
 * created first if none is active. The customer is then sent to the secondary display and the cart
 * is refreshed.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.widget.Toast;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerLoadByAlternativeIDAsync extends AsyncTask<String, Void, String> {

    Customer c;
    String shopId;
    String alternativeId;

    @Override
    protected String doInBackground(String... params) {
        try {

            shopId = params[0];
            alternativeId = params[1];

            Call<Customer> call = Server.getInstance().getCustomerService().loadCustomerByBarcode(alternativeId);
            Response<Customer> response = call.execute();
            c = response.body();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // When connected and no customer was found, both this toast and the one in the else branch
        // below are shown; offline, only the one below is.
        if (MainActivity.getInstance().isConnected() && c == null) {
            Toast.makeText(MainActivity.getInstance(), R.string.customer_not_found, Toast.LENGTH_SHORT).show();
        }

        if (c != null) {
            Cart cart = Cart.INSTANCE;
            if (!cart.hasActiveOrder()) {
                cart.createNewEmptyOrderInCart();
            }

            cart.setOrderCustomer(c);
            MainActivity.getInstance().sendCustomerToSecondaryDisplay(c);
            MainActivity.getInstance().getCartFragment().refreshCart();
        } else {
            Toast.makeText(MainActivity.getInstance(), R.string.customer_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
