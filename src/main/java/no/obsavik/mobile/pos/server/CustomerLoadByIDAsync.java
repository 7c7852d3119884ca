/*
 * Loads a customer by id from the server and puts it on the cart's order, creating an empty order
 * if needed, then updates the secondary display and the cart. When the activity reports no
 * connection, it looks the customer up in the local database through CustomerLoadByIDOfflineAsync.
 * The shopId and customerId kept in doInBackground are reused as that task's parameters.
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

public class CustomerLoadByIDAsync extends AsyncTask<String, Void, String> {

    Customer c;
    String shopId;
    String customerId;

    @Override
    protected String doInBackground(String... params) {

        try {

            shopId = params[0];
            customerId = params[1];

            Call<Customer> call = Server.getInstance().getCustomerService().loadCustomerById(customerId);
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

        // Online, the server result stands as it is; a null result shows the toast here and again
        // in the final else branch.
        if (MainActivity.getInstance().isConnected()) {
            if (c == null) {
                Toast.makeText(MainActivity.getInstance(), R.string.customer_not_found, Toast.LENGTH_SHORT).show();
            }
        } else {

            try {
                CustomerLoadByIDOfflineAsync pa = new CustomerLoadByIDOfflineAsync();

                String[] strParam = new String[2];
                strParam[0] = shopId;
                strParam[1] = customerId;

                // get() blocks the main thread until the local lookup finishes; the offline task
                // reads only the second entry, the customer id. An exception shows the toast here,
                // and because c stays null, the final else branch shows it again.
                c = pa.execute(strParam).get();
            } catch (Exception e) {
                Toast.makeText(MainActivity.getInstance(), R.string.customer_not_found, Toast.LENGTH_SHORT).show();
            }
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
