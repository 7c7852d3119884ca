package no.obsavik.mobile.pos.ui.activity.util;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.bus.EventBus;
import no.obsavik.mobile.pos.bus.events.OnCustomerUpdatedEvent;
import no.obsavik.mobile.pos.data.Area;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.CustomerResponse;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Loan;
import no.obsavik.mobile.pos.data.Message;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.OrderPaymentResponse;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.ParkOrdersContext;
import no.obsavik.mobile.pos.data.ParkOrdersListener;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PaymentTypeWrapper;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.Table;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.hardware.printer.printservice.PrintService;
import no.obsavik.mobile.pos.network.Server;
import no.obsavik.mobile.pos.server.CreateOrUpdateCustomer;
import no.obsavik.mobile.pos.server.CustomerLoadByAlternativeIDAsync;
import no.obsavik.mobile.pos.server.CustomerLoadByIDAsync;
import no.obsavik.mobile.pos.server.CustomerSearchAsync;
import no.obsavik.mobile.pos.server.CustomerSearchOfflineAsync;
import no.obsavik.mobile.pos.server.LoadCompleteOrderByIDAsync;
import no.obsavik.mobile.pos.server.LoadOrderByIDAsync;
import no.obsavik.mobile.pos.server.ParkOrdersAsync;
import no.obsavik.mobile.pos.server.ProductLoadByBarcodeAsync;
import no.obsavik.mobile.pos.server.ProductLoadByBarcodeOfflineAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDAsync;
import no.obsavik.mobile.pos.server.ProductLoadByIDOfflineAsync;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.dialog.CustomerReminderDialog;
import no.obsavik.mobile.pos.ui.dialog.CustomerSearchDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderSearchDialog;
import no.obsavik.mobile.pos.ui.dialog.OrderSearchSelectionDialog;
import no.obsavik.mobile.pos.ui.dialog.SupplyReportDialog;
import no.obsavik.mobile.pos.ui.fragment.NumpadPayFragment;
import no.obsavik.mobile.pos.ui.fragment.utils.Cart;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The main screen's work with the back office: loading products, customers and orders into the
 * cart, parking orders, and the results of the server tasks. Each load falls back to the local
 * database when the POS works offline.
 */
public class ServerCallMethods {

    /**
     * Receives true once the moved orders have been parked, and false when loading them failed.
     */
    public interface TableUpdateListener {
        void onComplete(boolean succeeded);
    }

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance is used only under its own
     * lock. Locale.US keeps the digits ASCII whatever the device language is.
     */
    private static final SimpleDateFormat REPORT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static MainActivity activity() {
        return MainActivity.getInstance();
    }

    private static boolean parkOnServer() {
        // A workshop always uses the back office, even without a connection. Other shops use it
        // only while connected and set to park there.
        return (activity().isConnected() && AppConfig.getState().isParkOnServer()) || AppConfig.getState().isWorkshop();
    }

    /**
     * An order that only the back office can complete: it sells gift cards, or is paid with a
     * gift card, voucher, invoice or bonus that the back office has to draw on.
     */
    public static boolean requireUplink(Order order) {
        // Lines without a product are skipped.
        for (OrderLine line : order.getLines()) {
            if (line.getProduct() != null && line.getProduct().isGiftCard()) {
                return true;
            }
        }
        // Payments may be null, and then only the lines decide.
        if (order.getPayments() != null) {
            for (Payment payment : order.getPayments()) {
                Payment.PaymentType type = payment.getType();
                if (type == Payment.PaymentType.GIFT_CARD || type == Payment.PaymentType.SK_GIFTCARD || type == Payment.PaymentType.SK_COUPON
                        || type == Payment.PaymentType.INVOICE || type == Payment.PaymentType.BONUS) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- products

    public void loadProductByID(String productId) {
        if (activity().workOnline()) {
            new ProductLoadByIDAsync().execute(productId);
        } else {
            new ProductLoadByIDOfflineAsync().execute(productId);
        }
    }

    public Observable<Product> loadProductById(String productId) {
        // Unlike loadProductByID, this always asks the back office first. A failed call or an
        // empty body falls back to the local product, which may also be null. Nothing runs until
        // the caller subscribes, and the caller picks the thread.
        return Observable.fromCallable(() -> {
            Product product = null;
            try {
                product = Server.getInstance().getProductService().loadProductById(productId, null).execute().body();
            } catch (Exception e) {
                L.e(e);
            }
            return product != null ? product : DbAPI.getProduct(productId);
        });
    }

    public void loadProductByBarcode(String barcode) {
        if (activity().workOnline()) {
            new ProductLoadByBarcodeAsync().execute(barcode);
        } else {
            new ProductLoadByBarcodeOfflineAsync().execute(barcode);
        }
    }

    public void productLoadByBarcodeAsyncPostExecute(Product product) {
        // A scanned product takes its own price and may raise the quantity of the selected line.
        productLoadByIDAsyncPostExecute(product, null, false);
    }

    /**
     * Adds the product to the active order: with a price the line takes that price, and the same
     * product on the selected line only raises its quantity unless a new line is forced.
     */
    public void productLoadByIDAsyncPostExecute(Product product, Decimal price, boolean forceNewLine) {
        if (product == null) {
            Toast.makeText(activity(), activity().getString(R.string.product_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        Cart cart = Cart.INSTANCE;
        OrderLine selected = Cart.selectedLine;
        // Quantity goes up by one only when the selected line sells the same product with no
        // discount and may be changed. No price may be given, no new line forced, and an active
        // order must exist. Bundles and weighted products always get a line of their own.
        if (!forceNewLine && price == null && selected != null && cart.hasActiveOrder() && !product.isBundle() && !product.isWeighted()
                && selected.getProduct() != null && product.getId().equals(selected.getProduct().getId())
                && selected.getDiscount() == null && cart.canModify(selected)) {
            // The line is recalculated before the order, so the order total includes the new
            // quantity. The event is logged before the save.
            selected.setQuantity(selected.getQuantity().add(Decimal.ONE));
            selected.recalculate();
            cart.getOrder().recalculate();
            EventAPI.orderLineEvent(PosEventAction.LINE_QTY_CHANGED, cart.getOrder(), selected);
            DbAPI.saveOrUpdate(cart.getOrder());
        } else {
            // addOrderLine may return null, and then only the name and refresh steps below run.
            OrderLine line = cart.addOrderLine(product, true, false);
            if (line != null && price != null) {
                line.setPrice(price);
                // Marking the price manual makes reloadCartProducts keep it.
                line.setManualPrice(true);
                line.recalculate();
                cart.getOrder().recalculate();
                DbAPI.saveOrUpdate(cart.getOrder());
            } else if (line != null && product.isMiscellaneous() && !activity().getCartFragment().hasPriceOnMiniKeyboard()) {
                activity().getCartFragment().showMiscDialog(line);
            }
        }
        // Runs after both branches.
        activity().updateLastAddedProduct(product.getName(), null);
        activity().getCartFragment().refreshCart();
    }

    /**
     * Puts the reloaded products (with the customer's prices) on the cart lines that sell them;
     * prices set by hand stay.
     */
    public void reloadCartProducts(List<Product> products) {
        Order order = Cart.INSTANCE.getOrder();
        // Without an order nothing is reloaded or saved.
        if (order == null) {
            return;
        }
        for (OrderLine line : order.getLines()) {
            reloadLineProduct(line, products);
            // Components are matched against the same list as their parent lines.
            if (line.getComponents() != null) {
                for (OrderLine component : line.getComponents()) {
                    reloadLineProduct(component, products);
                }
            }
        }
        // The order total is recalculated once, after all lines.
        order.recalculate();
        DbAPI.saveOrUpdate(order);
        activity().getCartFragment().refreshCart();
    }

    /**
     * The first product with the line's id wins. A line whose product is missing from the list is
     * left untouched.
     */
    private static void reloadLineProduct(OrderLine line, List<Product> products) {
        if (line.getProduct() == null) {
            return;
        }
        for (Product product : products) {
            if (product.getId().equals(line.getProduct().getId())) {
                line.setProduct(product);
                if (!line.isManualPrice()) {
                    // The alternative price applies only when the line and the product both use it
                    // and the product has one. The net price is cleared so it is not kept from the
                    // old price.
                    line.setPrice(line.isUseAlternative() && product.isUseAlternative() && product.getAlternativePrice() != null
                            ? product.getAlternativePrice() : product.getPrice());
                    line.setNetPrice(null);
                }
                // A product discount fills only a line without one, so a discount already on the
                // line stays.
                if (product.getDiscount() != null && line.getDiscount() == null) {
                    line.setDiscount(product.getDiscount());
                }
                line.recalculate();
                return;
            }
        }
    }

    // ---------------------------------------------------------------- customers

    public void searchCustomer(String term) {
        if (activity().workOnline()) {
            new CustomerSearchAsync(term).execute();
        } else {
            new CustomerSearchOfflineAsync().execute(term);
        }
    }

    /**
     * Lists the search hits in the open customer search dialog; a tap sets the customer on the
     * order.
     */
    public void customerSearchAsyncPostExecute() {
        CustomerSearchDialog searchDialog = activity().getCustomerSearchDialog();
        // When the dialog was closed before the search returned, the results are dropped.
        if (searchDialog == null || searchDialog.getDialog() == null) {
            return;
        }
        Dialog dialog = searchDialog.getDialog();
        // Null results count as none found.
        final List<Customer> customers = activity().getCustomerResults() != null ? activity().getCustomerResults() : new ArrayList<>();
        android.view.View progress = dialog.findViewById(R.id.progressBarCustomerSearch);
        if (progress != null) {
            progress.setVisibility(android.view.View.GONE);
        }
        android.view.View button = dialog.findViewById(R.id.customer_search_button);
        if (button != null) {
            button.setVisibility(android.view.View.VISIBLE);
        }
        android.view.View header = dialog.findViewById(R.id.customer_list_header);
        if (header != null) {
            header.setVisibility(customers.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);
        }
        if (customers.isEmpty()) {
            Toast.makeText(activity(), R.string.customer_not_found, Toast.LENGTH_SHORT).show();
        }
        ListView list = dialog.findViewById(R.id.customer_list);
        if (list == null) {
            return;
        }
        List<String> rows = new ArrayList<>();
        for (Customer customer : customers) {
            // A row shows the name, then two spaces and the mobile number when known.
            rows.add(customer.getName() + (customer.getMobile() != null ? "  " + customer.getMobile() : ""));
        }
        list.setAdapter(new ArrayAdapter<>(activity(), android.R.layout.simple_list_item_1, rows));
        // The click position indexes customers, which match the rows one to one.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Cart.INSTANCE.setOrderCustomer(customers.get(position));
            activity().getCartFragment().refreshCart();
            searchDialog.dismiss();
        });
    }

    public void loadCustomerByID(String customerId) {
        new CustomerLoadByIDAsync().execute(AccountManager.INSTANCE.getSavedShopId(), customerId);
    }

    public void loadCustomerByAlternativeID(String alternativeId) {
        new CustomerLoadByAlternativeIDAsync().execute(AccountManager.INSTANCE.getSavedShopId(), alternativeId);
    }

    /**
     * Vipps login: the token of a scanned Vipps login names the customer of the order.
     */
    public void processWithVipps(String token) {
        // Runs on the io scheduler and delivers on the main thread. An error and a missing
        // customer both show "not found".
        Observable.fromCallable(() -> Server.getInstance().getCustomerService().loadCustomerByVippsToken(token).execute().body())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(customer -> {
                    if (customer == null) {
                        Toast.makeText(activity(), R.string.customer_not_found, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Cart.INSTANCE.setOrderCustomer(customer);
                    activity().getCartFragment().refreshCart();
                }, e -> {
                    L.e(e);
                    Toast.makeText(activity(), R.string.customer_not_found, Toast.LENGTH_SHORT).show();
                });
    }

    public void createOrUpdateCustomer(Customer customer, CreateOrUpdateCustomer.CreateOrUpdateCustomerListener listener) {
        new CreateOrUpdateCustomer().execute(customer, listener);
    }

    /**
     * A saved customer goes on the active order and into the local customer table.
     */
    public void createNewCustomerPostExecute(CustomerResponse response) {
        // Any message other than OK, or an OK without a customer, is a failure. The server's text
        // is shown when present.
        if (response.getMessage() != Message.OK || response.getCustomer() == null) {
            Toast.makeText(activity(), response.getErrorMessage() != null ? response.getErrorMessage() : activity().getString(R.string.error_generic), Toast.LENGTH_LONG).show();
            return;
        }
        Customer customer = response.getCustomer();
        // Saved locally before it goes on the order, so offline searches find it.
        DbAPI.saveOrUpdate(customer);
        Cart.INSTANCE.setOrderCustomer(customer);
        EventBus.getInstance().post(new OnCustomerUpdatedEvent(customer));
        activity().getCartFragment().refreshCart();
    }

    public void getCustomerReminderAsyncPostExecute(Message result, CustomerReminderDialog dialog) {
        dialog.reminderAdded(result);
    }

    public Observable<List<Loan>> getCustomerLoans(String customerId) {
        return Observable.fromCallable(() -> {
            List<Loan> loans = Server.getInstance().getCustomerService().loadLoans(customerId).execute().body();
            // An empty body gives an empty list, while a failed call errors the Observable.
            return loans != null ? loans : new ArrayList<Loan>();
        });
    }

    public Observable<Boolean> sendLoanToServer(Loan loan) {
        // Only an OK reply counts as saved.
        return Observable.fromCallable(() -> Server.getInstance().getCustomerService().saveLoan(loan).execute().body() == Message.OK);
    }

    /**
     * The customer's parked orders: from the back office when orders are parked there, else the
     * local ones.
     */
    public Observable<List<OrderPointer>> getCustomerParkedOrders(String customerId) {
        // The source is fixed when this method is called, not on subscribe, so a connection change
        // in between does not switch it.
        final boolean remote = parkOnServer();
        return Observable.fromCallable(() -> {
            List<OrderPointer> pointers = new ArrayList<>();
            if (remote) {
                List<OrderPointer> body = Server.getInstance().getCartService().loadOrders(customerId, null, null).execute().body();
                if (body != null) {
                    pointers.addAll(body);
                }
            } else {
                // Locally, every parked order of the shop is loaded to compare its customer.
                // Orders without a customer are skipped.
                for (OrderPointer pointer : DbAPI.getParkedOrders(AccountManager.INSTANCE.getSavedShopId())) {
                    Order order = DbAPI.getOrder(pointer.uuid);
                    if (order != null && order.getCustomer() != null && customerId.equals(order.getCustomer().getId())) {
                        pointers.add(pointer);
                    }
                }
            }
            return pointers;
        });
    }

    public Observable<List<OrderPointer>> getCustomerOrders(String customerId) {
        return Observable.fromCallable(() -> {
            List<OrderPointer> pointers = Server.getInstance().getOrderService().loadCustomerOrders(customerId).execute().body();
            return pointers != null ? pointers : new ArrayList<OrderPointer>();
        });
    }

    // ---------------------------------------------------------------- orders

    /**
     * Loads the parked order into the cart, from the back office or else the local database.
     */
    public void loadOrderByUUID(String uuid) {
        Observable.fromCallable(() -> {
            Order order = null;
            if (activity().isConnected()) {
                // A copy found on the back office is saved locally, so a later offline load finds
                // it. When none is found there, the local copy is used.
                order = Server.getInstance().getCartService().loadOrderByUuid(uuid).execute().body();
                if (order != null) {
                    DbAPI.saveOrUpdate(order);
                }
            }
            return order != null ? order : DbAPI.getOrder(uuid);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::orderLoadByIDAsyncPostExecute, e -> {
                    L.e(e);
                    orderLoadByIDAsyncPostExecute(DbAPI.getOrder(uuid));
                });
    }

    public void loadOrderByID(String id) {
        new LoadOrderByIDAsync().execute(id);
    }

    /**
     * Brings a loaded parked order into the cart and selects it; an order already in the cart is
     * replaced by the loaded copy.
     */
    public void orderLoadByIDAsyncPostExecute(Order order) {
        if (order == null) {
            Toast.makeText(activity(), R.string.order_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        Cart cart = Cart.INSTANCE;
        List<Order> orders = cart.getOrders();
        int index = -1;
        // No break, so with duplicate uuids the last match is the one replaced.
        for (int i = 0; i < orders.size(); i++) {
            if (order.getUuid() != null && order.getUuid().equals(orders.get(i).getUuid())) {
                index = i;
            }
        }
        if (index >= 0) {
            // Replacing in place keeps the order's position and the other orders.
            orders.set(index, order);
        } else {
            Order current = cart.getOrder();
            // An untouched current order with no lines and no payments is dropped, so loading
            // leaves no blank order behind.
            if (current != null && !current.hasLines() && current.getPayments().isEmpty()) {
                orders.remove(current);
            }
            orders.add(order);
            index = orders.size() - 1;
        }
        cart.setSelectedOrderIndex(index);
        cart.setSelectedAreaTable(order.getArea(), order.getTable());
        AccountManager.INSTANCE.setOrderOpened(order.getUuid());
        EventAPI.orderEvent(PosEventAction.ORDER_LOADED, order);
        if (order.getCustomer() != null) {
            activity().sendCustomerToSecondaryDisplay(order.getCustomer());
        }
        activity().getCartFragment().refreshCart();
    }

    public void loadCompleteOrderByReceipt(String receipt) {
        new LoadCompleteOrderByIDAsync().execute(receipt);
    }

    public void loadCompleteOrderByAlternativeID(String alternativeId) {
        Observable.fromCallable(() -> Server.getInstance().getOrderService().loadOrderByAlternativeId(alternativeId).execute().body())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(order -> {
                    if (order == null) {
                        Toast.makeText(activity(), R.string.order_not_found, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A found order opens its details and is not loaded into the cart.
                    OrderSearchSelectionDialog dialog = new OrderSearchSelectionDialog();
                    dialog.setup(null, order);
                    dialog.show(activity().getSupportFragmentManager(), "details");
                }, e -> {
                    L.e(e);
                    Toast.makeText(activity(), R.string.order_not_found, Toast.LENGTH_SHORT).show();
                });
    }

    public void getOrderSearchAsyncPostExecute(List<OrderPointer> orders, OrderSearchDialog dialog) {
        dialog.refreshAdapter(orders != null ? orders : new ArrayList<>());
    }

    /**
     * Parks the orders: they are always saved locally, and uploaded when orders are parked on the
     * back office. The listener hears of the start and of the end either way.
     */
    public void parkOrders(ParkOrdersContext context, List<Order> orders, ParkOrdersListener listener) {
        if (listener != null) {
            // onStart always comes first. On the upload path, onComplete is left to
            // ParkOrdersAsync.
            listener.onStart();
        }
        for (Order order : orders) {
            // Every order gets the context's state, but only orders with lines are saved locally.
            // On the upload path, all of them are sent.
            order.setState(context.getOrderState());
            if (order.hasLines()) {
                DbAPI.saveOrUpdate(order);
            }
        }
        // For a workshop, parkOnServer is true even offline. This check then keeps an offline
        // workshop on the local path.
        if (parkOnServer() && activity().isConnected()) {
            // The task gets its own copy of the list, so later changes to the caller's list do not
            // reach it.
            new ParkOrdersAsync(context, listener).execute(new ArrayList<>(orders));
            return;
        }
        // Receipts are printed here only on the local path.
        if (context.withPrintReceipt()) {
            for (Order order : orders) {
                PrintService.sendToPrinter(activity().getApplicationContext(), order, AppConfig.getState().getShop(), true,
                        AccountManager.INSTANCE.getSavedReceiptHeader(), AccountManager.INSTANCE.getSavedReceiptFooter(), false, true, false);
            }
        }
        if (listener != null) {
            listener.onComplete();
        }
        // The local path ends the same way as a successful upload.
        sendOrdersToServerPostExecute(context, Message.OK);
    }

    /**
     * Parks the cart's orders and keeps them in the cart.
     */
    public void parkOrders() {
        // Only the reset is set to false here, and the builder's defaults decide the rest.
        parkOrders(ParkOrdersContext.Builder().setResetCart(false).build(), Cart.INSTANCE.getOrders(), null);
    }

    public void parkOrder(Order order) {
        parkOrders(ParkOrdersContext.Builder().setResetCart(false).build(), Collections.singletonList(order), null);
    }

    /**
     * After parking: kitchen receipts for the parked lines, and with reset the cart starts over
     * with an empty order.
     */
    public void sendOrdersToServerPostExecute(ParkOrdersContext context, Message message) {
        // A failure is shown, yet the kitchen receipts and the reset below still run.
        if (message != Message.OK) {
            Toast.makeText(activity(), R.string.error_generic, Toast.LENGTH_LONG).show();
        }
        if (context == null) {
            return;
        }
        if (context.withPrintKitchenReceipt()) {
            // Prints the cart's orders that have lines, whatever list was parked.
            for (Order order : Cart.INSTANCE.getOrders()) {
                if (order.hasLines()) {
                    PrintService.sendToKitchenPrinter(activity().getApplicationContext(), order, AppConfig.getState().getShop());
                }
            }
        }
        if (context.withResetCart()) {
            // ORDER_PARKED is logged for each order before the cart is emptied. A new empty order
            // follows, so the cart is never left without one.
            for (Order order : Cart.INSTANCE.getOrders()) {
                EventAPI.orderEvent(PosEventAction.ORDER_PARKED, order);
            }
            AccountManager.INSTANCE.setOrderOpened(null);
            Cart.INSTANCE.setOrdersTo(new ArrayList<>());
            Cart.INSTANCE.createNewEmptyOrderInCart();
        }
        activity().getCartFragment().refreshCart();
    }

    /**
     * Removes a parked order from the back office; called off the main thread.
     */
    public void deleteParkedOrder(Order order) {
        // Errors are only logged, and the caller is not told.
        try {
            Server.getInstance().getCartService().deleteOrder(order.getUuid()).execute();
        } catch (Exception e) {
            L.e(e);
        }
    }

    /**
     * After the upload of a paid order: the order is marked sent, the receipt printed when the
     * shop always prints, and the order kept as the previous one.
     */
    public void sendPaymentOrderToServerPostExecute(OrderPaymentResponse response) {
        Order order = response.getOrder();
        // Only an id above 0 is stored. The receipt is told whether the id is 0.
        if (order.getRemoteId() > 0) {
            DbAPI.setOrderRemoteId(order.getUuid(), order.getRemoteId());
        }
        if (DbAPI.Parameters.getBoolean("ALWAYS_PRINT_RECEIPT", false)) {
            PrintService.sendToPrinter(activity().getApplicationContext(), order, AppConfig.getState().getShop(), response.getGiftCards(),
                    response.getTickets(), order.getRemoteId() == 0, AccountManager.INSTANCE.getSavedReceiptHeader(),
                    AccountManager.INSTANCE.getSavedReceiptFooter(), false, false, false, null);
        }
        // Kept as the previous order whether or not a receipt was printed.
        Cart.persistingOrders.setPreviousOrder(order);
    }

    /**
     * Tells the kitchen that a line was taken off: the line is printed with a negative quantity.
     */
    public void printCancelLineOnKitchen(OrderLine line) {
        Order source = Cart.INSTANCE.getOrder();
        if (source == null || line == null) {
            return;
        }
        // A separate order with the source's uuid, place and salesperson carries the cancel, so
        // the source order itself is not changed.
        Order cancel = new Order();
        cancel.setUuid(source.getUuid());
        cancel.setShopId(source.getShopId());
        cancel.setArea(source.getArea());
        cancel.setTable(source.getTable());
        cancel.setSalesPersonId(source.getSalesPersonId());
        cancel.setSalesPersonName(source.getSalesPersonName());
        cancel.setDate(new Date());
        OrderLine copy = OrderLine.copy(line);
        // The line and its components print negated: a quantity of 2 prints as -2.
        copy.setQuantity(line.getQuantity().negate());
        if (copy.getComponents() != null) {
            for (OrderLine component : copy.getComponents()) {
                component.setQuantity(component.getQuantity().negate());
            }
        }
        cancel.getLines().add(copy);
        PrintService.sendToKitchenPrinter(activity().getApplicationContext(), cancel, AppConfig.getState().getShop());
    }

    /**
     * Pays what is left of the order with the payment type of the scanned code (FP followed by
     * the type number), as if the type was chosen and enter pressed.
     */
    public void doFastPayment(String typeId) {
        Payment.PaymentType type;
        try {
            // Blanks are trimmed, so " 3 " gives type 3. A non-number or an unknown number ends
            // with the generic error.
            type = Payment.PaymentType.getType(Integer.parseInt(typeId.trim()));
        } catch (NumberFormatException e) {
            type = null;
        }
        if (type == null || !Cart.INSTANCE.hasOrdersWithLines()) {
            Toast.makeText(activity(), R.string.error_generic, Toast.LENGTH_SHORT).show();
            return;
        }
        final PaymentTypeWrapper wrapper = new PaymentTypeWrapper(type);
        NumpadPayFragment pay = activity().getNumpadPayFragment();
        // With the pay view attached, payment happens at once. Otherwise the same steps wait as a
        // listener while the pay view opens.
        if (pay != null && pay.isAdded()) {
            pay.clearInputField();
            pay.setToggledPaymentType(wrapper);
            pay.handlePaymentOnEnter(true);
        } else {
            if (pay != null) {
                pay.setListener(() -> {
                    // The fragment is looked up again because the listener runs later.
                    activity().getNumpadPayFragment().clearInputField();
                    activity().getNumpadPayFragment().setToggledPaymentType(wrapper);
                    activity().getNumpadPayFragment().handlePaymentOnEnter(true);
                });
            }
            activity().getCartFragment().getCartButtons().showPayView();
        }
    }

    // ---------------------------------------------------------------- tables

    /**
     * The areas with their tables; with parking on the back office its view of the tables (orders,
     * amounts, locks), else the local tables with the local parked orders counted on them.
     */
    public Observable<List<Area>> getTableFormation() {
        // The source is fixed when this method is called, as in getCustomerParkedOrders.
        final boolean remote = parkOnServer();
        return Observable.fromCallable(() -> {
            if (remote) {
                List<Area> areas = Server.getInstance().getRestaurantService().loadAreas().execute().body();
                return areas != null ? areas : new ArrayList<Area>();
            }
            List<Area> areas = DbAPI.getAreas();
            for (Area area : areas) {
                for (Table table : area.getTables()) {
                    // Per table: the number of parked orders and the sum of their amounts. The
                    // opened date and salesperson come from the first order returned.
                    List<Order> orders = DbAPI.getTableOrders(area.getId(), table.getNumber());
                    Decimal amount = Decimal.ZERO;
                    for (Order order : orders) {
                        amount = amount.add(order.getAmount(true));
                    }
                    table.setOrders(orders.size());
                    // The total is stored as a double.
                    table.setAmount(amount.toDouble());
                    if (!orders.isEmpty()) {
                        table.setOpenedDate(orders.get(0).getDate());
                        table.setSalespersonId(orders.get(0).getSalesPersonId());
                    }
                }
            }
            return areas;
        });
    }

    /**
     * Takes the area before the table, unlike updateOrdersTableNumbers.
     */
    public Observable<List<Order>> loadOrdersForTable(int area, int table) {
        final boolean remote = parkOnServer();
        return Observable.fromCallable(() -> {
            if (remote) {
                List<Order> orders = Server.getInstance().getCartService().loadTableOrders(area, table).execute().body();
                return orders != null ? orders : new ArrayList<Order>();
            }
            return DbAPI.getTableOrders(area, table);
        });
    }

    /**
     * The table's parked orders become the cart; a table with none gets a new order.
     */
    public void loadOrdersByTable(int area, int table) {
        loadOrdersForTable(area, table)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orders -> {
                    Cart cart = Cart.INSTANCE;
                    // The area and table are selected even when the table has no orders. The cart
                    // gets a copy of the loaded list.
                    cart.setSelectedAreaTable(area, table);
                    cart.setOrdersTo(new ArrayList<>(orders));
                    if (orders.isEmpty()) {
                        cart.createNewEmptyOrderInCart();
                    } else {
                        // The first order is recorded as the opened one.
                        AccountManager.INSTANCE.setOrderOpened(orders.get(0).getUuid());
                    }
                    activity().getCartFragment().refreshCart();
                }, e -> {
                    L.e(e);
                    Toast.makeText(activity(), R.string.error_generic, Toast.LENGTH_LONG).show();
                });
    }

    /**
     * Moves every parked order of one table to another.
     */
    public void updateOrdersTableNumbers(int fromTable, int fromArea, int toTable, int toArea, TableUpdateListener listener) {
        // The arguments come table first here, but area first for loadOrdersForTable.
        loadOrdersForTable(fromArea, fromTable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orders -> {
                    for (Order order : orders) {
                        order.setArea(toArea);
                        order.setTable(toTable);
                    }
                    // Moving prints no kitchen receipt, keeps the cart, asks for no receipt and
                    // leaves produced quantities alone.
                    parkOrders(ParkOrdersContext.Builder().setResetCart(false).setPrintKitchenReceipt(false)
                            .setUpdateProducedQty(false).setAskForReceipt(false).build(), orders, new ParkOrdersListener() {
                        @Override
                        public void onComplete() {
                            listener.onComplete(true);
                        }
                    });
                }, e -> {
                    L.e(e);
                    // The listener must not be null: it is called on both outcomes.
                    listener.onComplete(false);
                });
    }

    // ---------------------------------------------------------------- reports

    public void loadSupplyReportFromServer(SupplyReportDialog dialog, Date from, Date to) {
        final String fromText;
        final String toText;
        synchronized (REPORT_DATE) {
            // Both dates are formatted under the lock, before the work moves to the io thread.
            fromText = REPORT_DATE.format(from);
            toText = REPORT_DATE.format(to);
        }
        Observable.fromCallable(() -> {
            List<Product> products = Server.getInstance().getReportService().supplyReport(fromText, toText).execute().body();
            return products != null ? products : new ArrayList<Product>();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dialog::printReport, e -> {
                    L.e(e);
                    dialog.printReport(new ArrayList<>());
                });
    }
}
