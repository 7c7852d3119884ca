/*
 * Fetches one order by its numeric ID from the cart service on a worker thread. If the server
 * returns a body, the order is saved locally. The result, or null on any failure, goes to the main
 * activity's post-execute handler on the main thread.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

import retrofit2.Call;
import retrofit2.Response;

public class LoadOrderByIDAsync extends AsyncTask<String, Void, Order> {

    Order order = null;


    @Override
    protected Order doInBackground(String... params) {

        try {
            // params[0] must parse as a long; a bad value throws NumberFormatException, which the
            // catch absorbs, leaving the result null.
            Call<Order> call = Server.getInstance().getCartService().loadOrderById(Long.valueOf(params[0]));
            Response<Order> response = call.execute();
            order = response.body();

            if(order != null) {
                DbAPI.saveOrUpdate(order);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return order;
    }

    @Override
    protected void onPostExecute(Order order) {
        super.onPostExecute(order);

        MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(order);
    }
}
