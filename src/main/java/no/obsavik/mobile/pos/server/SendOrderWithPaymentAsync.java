/*
 * Uploads one order with its payment to the server in the background. The server's response goes
 * to a supplied listener or, when none is given, to the main activity's server call handler. The
 * order is kept in a field so that onPostExecute can build a fallback response from it when the
 * upload fails.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderPaymentResponse;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;

public class SendOrderWithPaymentAsync extends AsyncTask<Order, Void, OrderPaymentResponse> {


    /**
     * Null when the task is built with the no-argument constructor, which routes the result to the
     * main activity.
     */
    OrderPaymentResultListener listener;

    public SendOrderWithPaymentAsync() {
    }

    public SendOrderWithPaymentAsync(OrderPaymentResultListener listener) {
        this.listener = listener;
    }

    Order order = null;

    @Override
    protected OrderPaymentResponse doInBackground(Order... orders) {
        OrderPaymentResponse response = null;

        try {
            order = orders[0];

            if (ObsavikPOSApplication.debug) {
                L.d("Sending order to server. UUID = " + order.getUuid());
                L.d("Order JSON = " + Json.toJson(order));
            }
            response = Server.getInstance().getOrderService().uploadOrder(order).execute().body();
        } catch (Exception e) {
            L.e(e);
        }


        return response;

    }

    @Override
    protected void onPostExecute(OrderPaymentResponse response) {
        if (ObsavikPOSApplication.debug) {

            if (response != null) {
                L.d("Response from server = " + response.getMessage());
                L.d("Response JSON = " + Json.toJson(response));
            } else {
                L.d("Response from server = NULL");
            }
        }

        super.onPostExecute(response);

        // A failed call, or a response without an order, yields a new response that wraps the
        // local order with its id set to 0, so the receiver always gets an order.
        if (response == null || response.getOrder() == null) {
            order.setId(0L);
            response = new OrderPaymentResponse();
            response.setOrder(order);
        }

        if (listener == null) {
            MainActivity.getInstance().getServerCallMethods().sendPaymentOrderToServerPostExecute(response);
            return;

        }

        if (ObsavikPOSApplication.debug) {
            L.d("Listener = " + listener);
        }

        listener.onOrderPaymentResult(response);

    }

    /**
     * Receives the response on the UI thread, because it is called from onPostExecute.
     */
    public interface OrderPaymentResultListener {

        void onOrderPaymentResult(OrderPaymentResponse response);

    }
}
