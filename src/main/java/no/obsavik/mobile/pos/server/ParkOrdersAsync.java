/*
 * Uploads orders as parked (type P) to the cart service one request per order. It records the
 * returned parked IDs and queue numbers both in the local database and on the order objects. Then,
 * on the main thread, it prints receipts when the context asks for it, calls the listener and
 * reports the result to the main activity. Orders without lines are neither changed nor uploaded.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderResponse;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.ParkOrdersListener;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;

import retrofit2.Call;

public class ParkOrdersAsync extends AsyncTask<List<Order>, Void, Message> {

    private final ParkOrdersContext context;
    private final ParkOrdersListener listener;
    private List<Order> orders;

    public ParkOrdersAsync(final ParkOrdersContext context, ParkOrdersListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Message doInBackground(List<Order>... orders) {

        OrderResponse orderResponse;
        // With no order that has lines, nothing is uploaded and the result stays ERROR_UNEXPECTED.
        Message message = Message.ERROR_UNEXPECTED;

        try {
            this.orders = orders[0];
            // Null is sent when the context is absent or asks to unlock; only a context that
            // explicitly disables unlock sends false.
            Boolean unlockTable = null;
            if (context != null && !context.withUnlock()) {
                unlockTable = false;
            }
            List<Order> filteredOrders = new ArrayList<>();
            for (Order order : orders[0]) {
                if (order.hasLines()) {
                    order.setType("P");
                    filteredOrders.add(order);
                }
            }

            for (Order order : filteredOrders) {
                Call<OrderResponse> call = Server.getInstance().getCartService().uploadOrders(Collections.singletonList(order), unlockTable);
                orderResponse = call.execute().body();

                // Success is the response status code equal to the ordinal of Message.OK; a null
                // body or any other code leaves message as it was.
                if (orderResponse != null && orderResponse.getStatusCode() == Message.OK.ordinal()) {

                    // OK as soon as any one upload succeeds, even if later ones return a failed status.
                    message = Message.OK;

                    // update parked id to database
                    Map<String, String> ids = orderResponse.getIds();
                    for (String id : ids.keySet()) {
                        // ids maps order UUID to parked ID as text, and queue numbers use the same
                        // UUID keys; a missing or non-numeric value throws, and the catch turns
                        // the result into an error even after earlier uploads succeeded.
                        DbAPI.setOrderParkedId(id, Long.parseLong(ids.get(id)), Integer.parseInt(orderResponse.getQueueNumbers().get(id)));
                    }

                    // set parked id to orders
                    for (Order o : this.orders) {
                        for (String id : ids.keySet()) {
                            if (o.getUuid().equals(id)) {
                                o.setParkedId(Long.parseLong(ids.get(id)));
                                o.setQueueNumber(Integer.parseInt(orderResponse.getQueueNumbers().get(id)));
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception overrides an earlier OK, so the caller sees failure even when some
            // orders were already parked.
            message = Message.ERROR_UNEXPECTED;
        }


        return message;
    }

    @Override
    protected void onPostExecute(Message message) {
        super.onPostExecute(message);

        if (message == Message.OK && context.withPrintReceipt()) {
            // Prints every order passed in, including those skipped for having no lines; the
            // fourth argument is true for an order that got no parked ID.
            for (Order order : orders) {
                PrintService.sendToPrinter(
                        MainActivity.getInstance().getApplicationContext(),
                        order,
                        AppConfig.getState().getShop(),
                        order.getParkedId() == 0,
                        AccountManager.INSTANCE.getSavedReceiptHeader(),
                        AccountManager.INSTANCE.getSavedReceiptFooter(),
                        false,
                        true,
                        false);
            }
        }

        // The listener is called whatever the result; LoadOrdersForPrintAsync advances its stored
        // load time here.
        if (listener != null) {
            listener.onComplete();
        }

        MainActivity.getInstance().getServerCallMethods().sendOrdersToServerPostExecute(context, message);
    }
}
