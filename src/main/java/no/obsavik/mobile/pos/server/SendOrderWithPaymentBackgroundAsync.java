/*
 * Uploads one order to the server in the background and makes sure a usable order comes back. If
 * the server answers OK, the server-assigned remote id is saved locally and copied into the
 * returned order. If the answer is anything else, the local order is wrapped in a fresh response
 * with id 0. The code then fills in a missing salesperson name from cached accounts, prints
 * receipts, and stores the order as the cart's previous order. Any exception is caught, so a
 * failure before the fallback is built, such as a network error in the upload, returns null and
 * prints nothing.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.OrderPaymentResponse;
import no.obsavik.mobile.pos.data.Prepaid;
import no.obsavik.mobile.pos.data.Shop;
import no.obsavik.mobile.pos.data.Ticket;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.json.Json;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;
import no.obsavik.posprinters.domain.model.ReceiptInfo;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;
import rx.functions.Func1;

public class SendOrderWithPaymentBackgroundAsync extends AsyncTask<Order, Void, OrderPaymentResponse> {

    /**
     * Set from the task argument at the start of doInBackground, and read later for the fallback
     * response and the salesperson lookup.
     */
    Order currentOrder = null;

    @Override
    protected OrderPaymentResponse doInBackground(Order... orders) {
        OrderPaymentResponse orderPaymentResponse = null;

        try {
            // Only the first argument is used. An empty argument array throws here, and the outer
            // catch then returns null.
            currentOrder = orders[0];

            if(ObsavikPOSApplication.debug) {
                L.d("Sending order to server. UUID = " + currentOrder.getUuid());
                L.d("Order JSON = " + Json.toJson(currentOrder));
            }

            Call<OrderPaymentResponse> call = Server.getInstance().getOrderService().uploadOrder(currentOrder);
            Response<OrderPaymentResponse> response = call.execute();

            // With Retrofit, body() is null for a non-2xx reply, so an HTTP error takes the same
            // fallback path as a non-OK message.
            orderPaymentResponse = response.body();
            if(ObsavikPOSApplication.debug) {
                if(orderPaymentResponse != null) {
                    L.d("Response from server = " + orderPaymentResponse.getMessage());
                    L.d("Response JSON = " + Json.toJson(orderPaymentResponse));
                } else
                    L.d("Response from server = NULL");
            }

            if (orderPaymentResponse != null && orderPaymentResponse.getMessage() == Message.OK) {
                try {
                    if(ObsavikPOSApplication.debug)
                        L.d("Remote ID assignment = " + orderPaymentResponse.getOrder().getRemoteId());
                    // The remote id is stored against the UUID of the server's copy of the order.
                    // The returned order's local id is then set to that remote id. A failure here
                    // is caught on its own, so printing and caching still go ahead with the
                    // server's order.
                    DbAPI.setOrderRemoteId(orderPaymentResponse.getOrder().getUuid(), orderPaymentResponse.getOrder().getRemoteId());
                    orderPaymentResponse.getOrder().setId(orderPaymentResponse.getOrder().getRemoteId());
                } catch (Exception e) {
                    L.e(e);
                }
            } else {
                // In the fallback response only the order is set, and its id is forced to 0.
                currentOrder.setId(0L);
                orderPaymentResponse = new OrderPaymentResponse();
                orderPaymentResponse.setOrder(currentOrder);
            }


            // A name is looked up only when the response order has no name but has a salesperson
            // id. The lookup uses currentOrder's shop and salesperson ids, which in the OK case
            // belong to a different object from the order being updated.
            if (StringUtils.isBlank(orderPaymentResponse.getOrder().getSalesPersonName())) {
                if (StringUtils.isNotBlank(orderPaymentResponse.getOrder().getSalesPersonId())) {
                    // Add salesperson name from cached data
                    Account a = DbAPI.getAccount(currentOrder.getShopId(), currentOrder.getSalesPersonId());
                    if (a != null) {
                        orderPaymentResponse.getOrder().setSalesPersonName(a.getName());
                    }
                }
            }

            // Printing comes before caching. An exception while printing skips setPreviousOrder,
            // but the non-null response is still returned.
            printReceipt(orderPaymentResponse);

            Cart.persistingOrders.setPreviousOrder(orderPaymentResponse.getOrder());

        } catch (Exception e) {
            L.e(e);
        }

        return orderPaymentResponse;
    }

    /**
     * Chooses between two print paths using the stored boolean parameter ALWAYS_PRINT_RECEIPT,
     * which defaults to false when unset.
     */
    private void printReceipt(OrderPaymentResponse orderPaymentResponse) {
        if (DbAPI.Parameters.getBoolean("ALWAYS_PRINT_RECEIPT", false)) {
            // Prints the full order receipt together with the response's gift cards and tickets.
            // The argument after the tickets is true when the order's remote id is 0.
            PrintService.sendToPrinter(MainActivity.getInstance().getApplicationContext(), orderPaymentResponse.getOrder(), AppConfig.getState().getShop(), orderPaymentResponse.getGiftCards(), orderPaymentResponse.getTickets(), orderPaymentResponse.getOrder().getRemoteId() == 0, AccountManager.INSTANCE.getSavedReceiptHeader(), AccountManager.INSTANCE.getSavedReceiptFooter(), false, false, false, null);
            boolean rProductFound = false;
            for (OrderLine orderLine : orderPaymentResponse.getOrder().getLines()){
                // Lines with ABC code "R" trigger a second print of the same order with that flag
                // set to true. A line with a null product throws here.
                if ("R".equals(orderLine.getProduct().getAbcCode())){
                    rProductFound = true;
                }
            }
            if (rProductFound){
                PrintService.sendToPrinter(MainActivity.getInstance().getApplicationContext(), orderPaymentResponse.getOrder(), AppConfig.getState().getShop(), orderPaymentResponse.getGiftCards(), orderPaymentResponse.getTickets(), orderPaymentResponse.getOrder().getRemoteId() == 0, AccountManager.INSTANCE.getSavedReceiptHeader(), AccountManager.INSTANCE.getSavedReceiptFooter(), true, false, false, null);
            }
        } else {
            // Without the parameter, no order receipt is printed. Gift cards and tickets each get
            // their own receipts, and a kitchen receipt is added when needed.
            printGiftcards(orderPaymentResponse);
            printTickets(orderPaymentResponse);
            // The predicate picks lines whose produced quantity differs from the ordered quantity.
            // For example, 3 ordered and 1 produced gives true, while 2 ordered and 2 produced
            // gives false.
            if (needKitchenReceipt(orderPaymentResponse.getOrder(), (orderLine) -> !orderLine.getProducedQty().isEqual(orderLine.getQuantity()))) {
                PrintService.sendToKitchenPrinter(MainActivity.getInstance().getApplicationContext(), orderPaymentResponse.getOrder(), AppConfig.getState().getShop());
            }
        }
    }

    /**
     * Prints one receipt per gift card. Null entries are skipped, and every card is skipped while
     * no account is signed in. Each receipt uses a throwaway Order built from the card's order
     * number, shop, salesperson and issued date.
     */
    private void printGiftcards(OrderPaymentResponse orderPaymentResponse) {
        if(orderPaymentResponse == null || orderPaymentResponse.getGiftCards() == null || orderPaymentResponse.getGiftCards().isEmpty()) return;

        for(Prepaid p : orderPaymentResponse.getGiftCards()) {
            if(p == null) continue;

            if(AccountManager.INSTANCE.getAccount() == null) continue;

            Order order = new Order();
            order.setId(p.getOrderNo());
            order.setShopId(p.getShopId());
            order.setSalesPersonId(p.getSalespersonId());
            order.setDate(p.getIssuedDate());

            // The current shop is used when the card's shop id matches it. Otherwise a Shop with
            // that id and an empty name is used.
            Shop shop = order.getShopId().equals(AppConfig.getState().getShop().getId()) ? AppConfig.getState().getShop() : new Shop(order.getShopId(), "");

            List<ReceiptInfo> toPrint = new ArrayList<>();
            toPrint.add(new ReceiptInfo.Builder(7, order.getId())
                .withOrder(order)
                .withShop(shop)
                .withGiftCard(p)
                .withExtraHeader(AccountManager.INSTANCE.getSavedReceiptGiftCard())
                .build());

            PrintService.sendOrder(MainActivity.getInstance(), toPrint);
        }
    }

    /**
     * Prints one receipt per ticket, with the same skipping rules as for gift cards. Each receipt
     * uses a blank new Order, whose id is also passed to the builder, together with the current
     * shop.
     */
    private void printTickets(OrderPaymentResponse orderPaymentResponse) {
        if(orderPaymentResponse == null || orderPaymentResponse.getTickets() == null || orderPaymentResponse.getTickets().isEmpty()) return;

        for(Ticket t : orderPaymentResponse.getTickets()) {
            if(t == null) continue;

            if(AccountManager.INSTANCE.getAccount() == null) continue;

            Order order = new Order();

            Shop shop = AppConfig.getState().getShop();

            List<ReceiptInfo> toPrint = new ArrayList<>();
            toPrint.add(new ReceiptInfo.Builder(18, order.getId())
                    .withOrder(order)
                    .withShop(shop)
                    .withTicket(t)
                    .withExtraHeader(AccountManager.INSTANCE.getSavedReceiptTicket())
                    .build());

            PrintService.sendOrder(MainActivity.getInstance(), toPrint);
        }
    }

    /**
     * Returns false for a null order. Otherwise it returns true if any line of either product type
     * satisfies the predicate.
     */
    private boolean needKitchenReceipt(Order order, Func1<OrderLine, Boolean> predicate) {
        if (order == null) return false;
        // Kitchen and bar product types
        return  PrintService.containsProductType(order.getLines(), "K", predicate) ||
                PrintService.containsProductType(order.getLines(), "B", predicate);
    }
}
