/*
 * Sends an order to the pending service's Vipps payment call off the main thread and reports the
 * outcome to a GenericTaskListener. Callers use execute(order, listener) so the listener is stored
 * before the task starts. doInBackground keeps the server reply in result, and onPostExecute turns
 * it into onComplete or onError.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.network.GenericTaskListener;
import no.obsavik.mobile.pos.network.Server;

public class PayOrderWithVippsAsync extends AsyncTask<Order, Void, Message> {

    /**
     * Stays ERROR_UNEXPECTED when the call throws, so a failed request reaches onError, as does a
     * null reply.
     */
    private Message result = Message.ERROR_UNEXPECTED;
    private GenericTaskListener listener;
    private Order order = null;

    public void execute(Order order, GenericTaskListener listener) {
        this.order = order;
        this.listener = listener;
        super.execute(order);
    }

    @Override
    protected Message doInBackground(Order... orderLocal) {
        order = orderLocal[0];
        try {
            result = Server.getInstance().getPendingService().vippsPayment(order).execute().body();
        } catch (Exception exc) {
            L.e(exc);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Message result) {
        super.onPostExecute(result);
        if (listener != null) {
            if (Message.OK == result) {
                listener.onComplete();
            } else {
                listener.onError();
            }
        }
    }
}
