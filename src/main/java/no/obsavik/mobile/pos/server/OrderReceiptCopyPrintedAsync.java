/*
 * Tells the order service that a receipt copy was printed for the order whose numeric ID is in
 * params[0], and returns the response body, or null if parsing or the call fails.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.network.Server;

import retrofit2.Call;
import retrofit2.Response;

public class OrderReceiptCopyPrintedAsync extends AsyncTask<String, Void, String[]> {

    String[] result = null;

    @Override
    protected String[] doInBackground(String... params) {


        // receipt copy printed
        try {
            Call<String[]> call = Server.getInstance().getOrderService().orderCopyPrinted(Long.valueOf(params[0]));
            Response<String[]> response = call.execute();
            result = response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
