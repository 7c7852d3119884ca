/*
 * Looks through the locally stored order-to-terminal records and fetches server payments for each
 * pending one. It then completes the local order, parks it, or marks the record rejected when no
 * payments came back. Matching copies in each logged-in account's persisted order list and in the
 * cart are removed or replaced, and the server's pending entry is deleted. A static flag checked
 * under a lock keeps overlapping sync calls from running at once. All UI work is batched into one
 * runOnUiThread block at the end, which takes the error path if any record was rejected during the
 * run.
 */
package no.obsavik.mobile.pos.server;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminal;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalFactory;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalOrder;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProvider;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.ServerCallMethods;
import no.obsavik.mobile.pos.ui.dialog.PaymentErrorDialog;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Polls pending external payments (Vipps, Swish and Renbeza cloud terminals) and completes,
 * updates or rejects the matching local orders.
 */
public class LoadOrderingExternalPaymentAsync extends AsyncTask<String, Void, Boolean> {

    /**
     * Gets the value returned by doInBackground on the main thread; when null, nothing is
     * notified.
     */
    private SynchronizeDataAsync.SynchronizeDataListener syncListener = null;

    /**
     * Shared by every instance: sync tests and sets isRunning inside this lock, so a call made
     * while another sync is in progress returns true at once without polling; the flag is cleared
     * at the end of sync.
     */
    private static final Object lock = new Object();
    public static boolean isRunning = false;

    /**
     * Stays OK unless some record got an empty payment list; the UI block at the end reads it to
     * choose between the error dialog and the normal refresh.
     */
    private Message result = Message.OK;

    public void executeInBackground(SynchronizeDataAsync.SynchronizeDataListener syncListener, String... params) {
        this.syncListener = syncListener;

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // When offline, the poll is skipped and success is reported to the listener.
        if (!MainActivity.getInstance().isConnected()) {
            return true;
        }

        return sync();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        if (syncListener != null) {
            syncListener.onSyncComplete(aBoolean);
        }
    }


    /**
     * Always returns true: when another sync is running, when an exception was logged, and on
     * success; failures surface only through result and the error dialog.
     */
    public boolean sync() {

        synchronized (lock) {
            if (isRunning) {
                return true;
            }
            isRunning = true;
        }

        try {
            // Each record ties an order UUID to a terminal UUID with a status; status 2 marks a
            // record already rejected, which the filter below skips on later runs.
            List<CardTerminalOrder> orders = DbAPI.loadOrderTerminals();
            boolean refreshCart = false;

            // Keeps the UUID of the last order whose payments were requested; the error path in
            // the UI block reloads that order.
            String orderUuid = null;
            for (CardTerminalOrder pair : orders) {

                CardTerminal cardTerminal = CardTerminalFactory.getInstance().getCardTerminal(pair.getTerminalUuid());
                // A terminal that the factory cannot find is treated as not Renbeza.
                boolean isRenbezaTerminal = (cardTerminal != null ? cardTerminal.getConfig().getProvider().equals(CardTerminalProvider.RENBEZA_CLOUD.getValue()) : false);

                // Only records not yet rejected qualify, and only for the TERMINAL_VIPPS or
                // TERMINAL_SWISH ids or a terminal whose provider is RENBEZA_CLOUD; other card
                // terminals are left untouched.
                if (pair.getStatus() != 2 && (pair.getTerminalUuid().equals("TERMINAL_VIPPS") || pair.getTerminalUuid().equals("TERMINAL_SWISH") || isRenbezaTerminal)) {

                    orderUuid = pair.getOrderUuid();
                    Call<List<Payment>> call = Server.getInstance().getPendingService().loadPayments(pair.getOrderUuid());
                    // Runs synchronously on this worker thread; an I/O failure jumps to the catch
                    // at the end, so the remaining records wait for the next sync.
                    Response<List<Payment>> response = call.execute();

                    if (response != null) {

                        List<Payment> payments = response.body();

                        if (payments != null) {

                            for (Payment payment : payments) {
                                // Receipts are stored before the local order is checked, so they
                                // are kept even when no local order matches.
                                if (StringUtils.isNotBlank(payment.getReceipt())) {
                                    DbAPI.saveReceipt(pair.getOrderUuid(), payment.getReceipt());
                                }
                            }

                            // With no local order, the whole branch is skipped, but the server's
                            // pending entry below is still deleted.
                            Order order = DbAPI.getOrder(pair.getOrderUuid());
                            if (order != null) {
                                // Reopened first; only a fully paid order is switched to type O
                                // below, otherwise its type is kept and it is parked.
                                order.setState(Order.STATE_OPEN);
                                if (!payments.isEmpty()) {

                                    order.setPayments(payments);

                                    // A balance of zero or below after the payments are applied
                                    // counts as fully paid; only then is a shipping line added and
                                    // the order stamped as completed with the current time.
                                    if (order.getBalance().isLessOrEqual(Decimal.ZERO)) {

                                        if (order.getDeliveryInfo() != null && order.getDeliveryInfo().getShippingMethod() != null) {
                                            OrderLine shippingLine = order.addOrderLine(DbAPI.getProduct(order.getDeliveryInfo().getShippingMethod().getProductId(), null), true);
                                            shippingLine.setText(order.getDeliveryInfo().getShippingMethod().getName());
                                            shippingLine.setPrice(order.getDeliveryInfo().getShippingMethod().getPrice());
                                        }

                                        order.setType("O");
                                        order.setDate(new Date());
                                    }

                                    // The local terminal record is removed only when payments
                                    // arrived; a rejected record is instead kept with status 2.
                                    DbAPI.deleteOrderTerminal(pair.getOrderUuid());

                                    // 멤버 캐시 갱신
                                    for (Account account : AccountManager.INSTANCE.getLoggedInAccounts()) {

                                        // idx counts the position of o so that set can replace it
                                        // in place; remove and set are each followed by break, so
                                        // the loop never advances after changing the list.
                                        List<Order> accountOrders = Cart.persistingOrders.getOrderAt(account.getUserId());
                                        if (accountOrders != null) {

                                            int idx = 0;
                                            for (Order o : accountOrders) {
                                                if (o.getUuid().equals(order.getUuid())) {

                                                    if (order.getType().equals("O")) {
                                                        accountOrders.remove(o);
                                                    } else {
                                                        accountOrders.set(idx, order);
                                                    }
                                                    refreshCart = true;
                                                    break;
                                                }
                                                idx++;
                                            }
                                        }
                                    }

                                    // 장바구니 갱신
                                    for (Order o : Cart.INSTANCE.getOrders()) {
                                        // Same pattern as the account lists: after remove or set,
                                        // the break stops iteration so the changed list is not
                                        // iterated further.
                                        if (o.getUuid().equals(order.getUuid())) {
                                            if (order.getType().equals("O")) {
                                                Cart.INSTANCE.getOrders().remove(o);
                                            } else {
                                                // Replaces the cart order at the index of the match.
                                                Cart.INSTANCE.getOrders().set(Cart.INSTANCE.getOrders().indexOf(o), order);
                                            }
                                            refreshCart = true;
                                            break;
                                        }
                                    }

                                    // Self-service mode always refreshes, even when no cart or
                                    // account copy matched.
                                    if (MainActivity.getInstance().isInSelfServiceMode()) {
                                        refreshCart = true;
                                    }

                                    // A completed order is written to the database and uploaded
                                    // only when working online or when requireUplink says so; the
                                    // completion event is recorded in either case.
                                    if (order.getType().equals("O")) {
                                        DbAPI.updateOrder(order);

                                        if (MainActivity.getInstance().workOnline() || ServerCallMethods.requireUplink(order)) {
                                            new SendOrderWithPaymentBackgroundAsync().execute(order);
                                        }

                                        EventAPI.orderEvent(PosEventAction.ORDER_COMPLETED, order);

                                    } else {
                                        // A partly paid order is parked without resetting the
                                        // cart, printing or asking for a receipt, and with unlock
                                        // on and order state 2.
                                        MainActivity.getInstance().getServerCallMethods().parkOrders(ParkOrdersContext.Builder()
                                                .setResetCart(false)
                                                .setPrintKitchenReceipt(false)
                                                .setUpdateProducedQty(false)
                                                .setAskForReceipt(false)
                                                .setPrintReceipt(false)
                                                .setUnlock(true)
                                                .setOrderState(2)
                                                .build(), Collections.singletonList(order), null);
                                    }

                                } else {
                                    // Chooses the rejection text by terminal id: TERMINAL_VIPPS,
                                    // then TERMINAL_SWISH, and any other qualifying terminal gets
                                    // the rejected_by_renbeza text.
                                    String errorMsg = pair.getTerminalUuid().equals("TERMINAL_VIPPS") ? MainActivity.getInstance().getString(R.string.rejected_by_vipps) :
                                            (pair.getTerminalUuid().equals("TERMINAL_SWISH") ? MainActivity.getInstance().getString(R.string.rejected_by_swish) : MainActivity.getInstance().getString(R.string.rejected_by_renbeza));
                                    // Status 2 keeps this record out of later syncs; the old
                                    // message is kept after the prefix, and result switches the UI
                                    // block to the error path.
                                    pair.setStatus(2);
                                    pair.setMessage(errorMsg + ": " + pair.getMessage());
                                    DbAPI.updateOrderTerminal(pair);
                                    refreshCart = true;
                                    this.result = Message.ERROR_UNEXPECTED;
                                }

                                // Amounts typed in for this order are dropped whether it was paid
                                // or rejected.
                                MainActivity.getInstance().getEnteredAmounts().remove(order.getUuid());
                            }

                            // Runs whenever a payment list came back, even when it was empty or no
                            // local order matched.
                            Server.getInstance().getPendingService().deleteOrder(pair.getOrderUuid()).execute();
                        }
                    }
                }
            }

            MainActivity.getInstance().refreshTerminalStatus();

            if (refreshCart) {
                // Copied into an effectively final local so the lambda can capture it.
                String finalOrderUuid = orderUuid;
                MainActivity.getInstance().runOnUiThread(() -> {

                    // 장바구니 갱신
                    MainActivity.getInstance().getCartFragment().refreshCart();

                    // Error path: a record was rejected during this run.
                    if (result != Message.OK) {

                        if (MainActivity.getInstance().isInSelfServiceMode()) {

                            if (MainActivity.getInstance().getNumpadPayFragment() != null) {

                                // Reloads the last order polled and hands it to the same handler
                                // LoadOrderByIDAsync uses, so the payment screen shows its current
                                // state.
                                if (!TextUtils.isEmpty(finalOrderUuid)) {
                                    Order order = DbAPI.getOrder(finalOrderUuid);
                                    MainActivity.getInstance().getServerCallMethods().orderLoadByIDAsyncPostExecute(order);
                                }

                                if (MainActivity.getInstance().getNumpadPayFragment().getLoadingDialog() != null
                                        && MainActivity.getInstance().getNumpadPayFragment().getLoadingDialog().isAdded()) {

                                    MainActivity.getInstance().getNumpadPayFragment().getLoadingDialog().dismiss();
                                    MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                                }
                            }
                        }

                        if (MainActivity.getInstance().getBankTerminalDialog() != null
                                && MainActivity.getInstance().getBankTerminalDialog().isAdded()) {
                            MainActivity.getInstance().hideBankTerminalDialog();
                            MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                        }

                        PaymentErrorDialog.show(MainActivity.getInstance().getCartFragment());
                        // Returns so the success handling below does not also run.
                        return;
                    }

                    // Success path: closes the self-service loading dialog and ends the payment
                    // flow.
                    if (MainActivity.getInstance().isInSelfServiceMode()) {
                        if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                            if (MainActivity.getInstance().getNumpadPayFragment().getLoadingDialog() != null
                                    && MainActivity.getInstance().getNumpadPayFragment().getLoadingDialog().isAdded()) {

                                MainActivity.getInstance().getNumpadPayFragment().getLoadingDialog().dismiss();
                                MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                            }
                        }
                    }

                    if (MainActivity.getInstance().getBankTerminalDialog() != null
                            && MainActivity.getInstance().getBankTerminalDialog().isAdded()) {

                        // When the bank terminal dialog was open, it is closed and the payment
                        // list and cart footer are refreshed to show the new payments.
                        MainActivity.getInstance().hideBankTerminalDialog();

                        if (MainActivity.getInstance().getNumpadPayFragment() != null) {
                            MainActivity.getInstance().getNumpadPayFragment().refreshPayments();
                            MainActivity.getInstance().getNumpadPayFragment().onDismissPayment();
                        }

                        // 장바구니 푸터 컬럼 갱신
                        MainActivity.getInstance().getCartFragment().setFooterNumbers(Cart.INSTANCE.getOrder());
                    }
                });
            }
        } catch (Exception e) {
            // Any exception stops the remaining records; it is logged and execution falls through
            // to clear isRunning.
            L.e(e);
        }

        isRunning = false;

        return true;
    }
}
