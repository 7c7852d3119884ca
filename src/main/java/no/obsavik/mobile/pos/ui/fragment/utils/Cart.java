package no.obsavik.mobile.pos.ui.fragment.utils;

import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.R;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Account;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.db.DbAPI;
import no.obsavik.mobile.pos.db.EventAPI;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.ui.activity.MainActivity;
import no.obsavik.mobile.pos.ui.activity.util.AppConfig;
import no.obsavik.mobile.pos.ui.dialog.SplitOrderNewDialog;
import no.obsavik.mobile.pos.util.UUIDUtil;

/**
 * The orders in the cart (one per tab of the order spinner), the selected one and its selected
 * line, the takeaway mode and the table the orders are served at.
 */
public enum Cart {
    INSTANCE;

    public static OrderLine selectedLine;
    public static Payment.PaymentType selectedPaymentType = Payment.PaymentType.CASH;
    public static final PersistingOrders persistingOrders = new PersistingOrders();

    private List<Order> orders = new ArrayList<>();
    private int selectedOrderIndex;
    private boolean takeAwayMode;
    private int selectedArea;
    private int selectedTable;

    /**
     * The cart orders of each logged-in staff member, kept while another one uses the POS, and the
     * last completed order.
     */
    public static class PersistingOrders {
        private final Map<String, List<Order>> ordersByUser = new HashMap<>();
        private Order previousOrder;

        public List<Order> getOrderAt(String userId) {
            return ordersByUser.get(userId);
        }

        public void setOrderAt(String userId, List<Order> orders) {
            ordersByUser.put(userId, orders);
        }

        public Order getPreviousOrder() {
            return previousOrder;
        }

        public void setPreviousOrder(Order previousOrder) {
            this.previousOrder = previousOrder;
        }
    }

    public static Decimal[] splitIntoParts(Decimal total, int parts) {
        return OrderLine.splitIntoParts(total, parts);
    }

    public List<Order> getOrders() {
        return orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        if (selectedOrderIndex >= orders.size()) {
            selectedOrderIndex = Math.max(0, orders.size() - 1);
        }
        selectedLine = null;
    }

    public void setOrdersTo(List<Order> orders) {
        setOrders(orders);
        selectedOrderIndex = 0;
    }

    public Order getOrder() {
        if (selectedOrderIndex >= 0 && selectedOrderIndex < orders.size()) {
            return orders.get(selectedOrderIndex);
        }
        return null;
    }

    /**
     * Puts the order in the selected place, or adds it when the cart is empty.
     */
    public void setOrder(Order order) {
        if (getOrder() == null) {
            orders.add(order);
            selectedOrderIndex = orders.size() - 1;
        } else {
            orders.set(selectedOrderIndex, order);
        }
        selectedLine = null;
    }

    public int getSelectedOrderIndex() {
        return selectedOrderIndex;
    }

    public void setSelectedOrderIndex(int selectedOrderIndex) {
        this.selectedOrderIndex = selectedOrderIndex;
        selectedLine = null;
    }

    public boolean hasActiveOrder() {
        return getOrder() != null;
    }

    public boolean hasOrdersWithLines() {
        for (Order order : orders) {
            if (order.hasLines()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSelectedLine() {
        return selectedLine != null && hasActiveOrder() && getOrder().getLines().contains(selectedLine);
    }

    public int getSelectedLineIndex() {
        if (!hasActiveOrder() || selectedLine == null) {
            return -1;
        }
        return getOrder().getLines().indexOf(selectedLine);
    }

    public boolean hasPayments() {
        return hasActiveOrder() && getOrder().getPayments() != null && !getOrder().getPayments().isEmpty();
    }

    public boolean hasZeroPriceLines() {
        if (!hasActiveOrder()) {
            return false;
        }
        for (OrderLine line : getOrder().getLines()) {
            if (line.getPrice() == null || line.getPrice().isZero()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An order can be edited when it is not read-only and no other staff member holds its lock.
     */
    public boolean canEdit() {
        Order order = getOrder();
        if (order == null) {
            return false;
        }
        if (order.isReadonly()) {
            return false;
        }
        Account account = AccountManager.INSTANCE.getAccount();
        return order.getLockedBy() == null || account == null || order.getLockedBy().equals(account.getUserId());
    }

    public boolean canModify(OrderLine line) {
        return line != null && !line.isLocked() && canEdit();
    }

    public boolean allowDiscount(OrderLine line) {
        Account account = AccountManager.INSTANCE.getAccount();
        return canModify(line) && !line.getProduct().isGiftCard() && (account == null || account.isAllowDiscount());
    }

    public boolean allowReturn(OrderLine line) {
        return canModify(line) && !line.getProduct().isGiftCard();
    }

    /**
     * Alcohol is recognised by its main category, listed in the ALCOHOL_CATEGORIES parameter.
     */
    public boolean isAlcohol(Product product) {
        String categories = DbAPI.Parameters.getString("ALCOHOL_CATEGORIES", "");
        if (product == null || product.getCategoryId1() == null || categories.isEmpty()) {
            return false;
        }
        for (String category : categories.split(",")) {
            if (category.trim().equals(product.getCategoryId1())) {
                return true;
            }
        }
        return false;
    }

    public double getProductVat(Product product) {
        if (takeAwayMode && product.isUseAlternative()) {
            return product.getAlternativeVat();
        }
        return product.getVat();
    }

    public Decimal getTotalOrderLineAmountWithoutDiscount(OrderLine line) {
        return line.getAmountWithoutDiscount();
    }

    public Discount getSummaryDiscount(OrderLine line) {
        return line.getSummaryDiscount();
    }

    public void reassignDiscountAmount(OrderLine line, Discount discount) {
        line.reassignDiscountAmount(discount);
    }

    public void reassignDiscountAmount(OrderLine line, Discount discount, Decimal lineQuantity, Decimal nextLineQuantity) {
        line.reassignDiscountAmount(discount, lineQuantity, nextLineQuantity);
    }

    /**
     * Gives the selected line the discount; null removes it.
     */
    public void addDiscount(Discount discount) {
        Order order = getOrder();
        if (order == null || !hasSelectedLine()) {
            return;
        }
        selectedLine.setDiscount(discount);
        order.recalculate();
        EventAPI.orderEvent(PosEventAction.ORDER_DISCOUNT_CHANGED, order);
        DbAPI.saveOrUpdate(order);
    }

    public void setOrderCustomer(Customer customer) {
        Order order = getOrder();
        if (order == null) {
            order = createNewEmptyOrderInCart();
        }
        order.setCustomer(customer);
        order.setCustomerFirstName(customer != null ? customer.getFirstName() : null);
        order.setCustomerLastName(customer != null ? customer.getLastName() : null);
        order.setCustomerEmail(customer != null ? customer.getEmail() : null);
        order.setCustomerMobile(customer != null ? customer.getMobile() : null);
        DbAPI.saveOrUpdate(order);
        MainActivity.getInstance().sendCustomerToSecondaryDisplay(customer);
    }

    public boolean isTakeAwayMode() {
        return takeAwayMode;
    }

    /**
     * Takeaway sells the products that have one at their alternative price and VAT.
     */
    public void setTakeAwayMode(boolean takeAwayMode) {
        this.takeAwayMode = takeAwayMode;
        Order order = getOrder();
        if (order != null) {
            order.setUseAlternative(takeAwayMode);
            for (OrderLine line : order.getLines()) {
                if (line.getProduct() != null && line.getProduct().isUseAlternative()) {
                    line.setUseAlternative(takeAwayMode);
                }
            }
            order.recalculate();
        }
    }

    public void switchTakeAwayMode() {
        setTakeAwayMode(!takeAwayMode);
    }

    public int getSelectedArea() {
        return selectedArea;
    }

    public int getSelectedTable() {
        return selectedTable;
    }

    public void setSelectedAreaTable(int area, int table) {
        this.selectedArea = area;
        this.selectedTable = table;
    }

    private Order newOrder() {
        Order order = new Order();
        order.setUuid(UUIDUtil.getTimeBasedUUID().toString());
        order.setDate(new Date());
        order.setShopId(AccountManager.INSTANCE.getSavedShopId());
        if (AccountManager.INSTANCE.getSavedPos() != null) {
            order.setPosId(AccountManager.INSTANCE.getSavedPos().getId());
        }
        Account account = AccountManager.INSTANCE.getAccount();
        if (account != null) {
            order.setSalesPersonId(account.getUserId());
            order.setSalesPersonName(account.getName());
        }
        order.setArea(selectedArea);
        order.setTable(selectedTable);
        order.setUseAlternative(takeAwayMode);
        order.setNote(AccountManager.INSTANCE.getSavedOrderNote());
        return order;
    }

    public Order createNewEmptyOrderInCart() {
        Order order = newOrder();
        orders.add(order);
        selectedOrderIndex = orders.size() - 1;
        selectedLine = null;
        EventAPI.orderEvent(PosEventAction.ORDER_CREATED, order);
        return order;
    }

    /**
     * A new order that is saved but does not enter the cart.
     */
    public Order createNewOrderAndReturnItHere() {
        Order order = newOrder();
        EventAPI.orderEvent(PosEventAction.ORDER_CREATED, order);
        return order;
    }

    /**
     * Adds the product as a new line of the active order (one is made when there is none) and
     * selects it. Returns null when the order can't be edited.
     */
    public OrderLine addOrderLine(Product product, boolean select, boolean useAlternative) {
        Order order = getOrder();
        if (order == null) {
            order = createNewEmptyOrderInCart();
        }
        if (!canEdit()) {
            return null;
        }
        OrderLine line = order.addOrderLine(product, useAlternative || (takeAwayMode && product.isUseAlternative()));
        order.recalculate();
        if (select) {
            selectedLine = line;
        }
        EventAPI.orderLineEvent(PosEventAction.LINE_ADDED, order, line);
        DbAPI.saveOrUpdate(order);
        return line;
    }

    public OrderLine addOrderLineFromDialog(Product product, Decimal quantity) {
        OrderLine line = addOrderLine(product, true, false);
        if (line != null) {
            line.setQuantity(quantity);
            line.recalculate();
            getOrder().recalculate();
            DbAPI.saveOrUpdate(getOrder());
        }
        return line;
    }

    /**
     * Removes the selected line; with selectPrevious the line above it is selected next.
     */
    public void removeSelectedOrderLine(boolean selectPrevious) {
        Order order = getOrder();
        if (order == null || selectedLine == null) {
            return;
        }
        int index = order.getLines().indexOf(selectedLine);
        OrderLine removed = selectedLine;
        EventAPI.orderLineEvent(PosEventAction.LINE_DELETED, order, removed);
        order.removeOrderLine(removed);
        order.recalculate();
        DbAPI.saveOrUpdate(order);
        selectedLine = null;
        if (selectPrevious && !order.getLines().isEmpty()) {
            selectedLine = order.getLines().get(Math.max(0, Math.min(index - 1, order.getLines().size() - 1)));
        }
    }

    /**
     * Removes the active order from the cart; with deleteStored it is also deleted from the local
     * database.
     */
    public void deleteOrder(boolean deleteStored) {
        Order order = getOrder();
        if (order == null) {
            return;
        }
        EventAPI.orderEvent(PosEventAction.ORDER_DELETED, order);
        if (deleteStored) {
            DbAPI.deleteOrder(order.getShopId(), order.getUuid());
        }
        orders.remove(order);
        selectedOrderIndex = Math.max(0, Math.min(selectedOrderIndex, orders.size() - 1));
        selectedLine = null;
    }

    /**
     * When another staff member logs in, the cart orders stay with the one who made them and the
     * new one gets the orders they left, or an empty cart.
     */
    public void setCartOrdersToNewAccount() {
        Account account = AccountManager.INSTANCE.getAccount();
        if (account == null) {
            return;
        }
        for (Order order : orders) {
            if (order.getSalesPersonId() != null && !order.getSalesPersonId().equals(account.getUserId())) {
                List<Order> kept = persistingOrders.getOrderAt(order.getSalesPersonId());
                if (kept == null) {
                    kept = new ArrayList<>();
                    persistingOrders.setOrderAt(order.getSalesPersonId(), kept);
                }
                if (order.hasLines()) {
                    kept.add(order);
                }
            }
        }
        List<Order> own = persistingOrders.getOrderAt(account.getUserId());
        List<Order> next = new ArrayList<>();
        for (Order order : orders) {
            if (order.getSalesPersonId() == null || order.getSalesPersonId().equals(account.getUserId())) {
                next.add(order);
            }
        }
        if (own != null) {
            next.addAll(own);
            persistingOrders.setOrderAt(account.getUserId(), null);
        }
        setOrdersTo(next);
    }

    public void doAddOrderClick() {
        createNewEmptyOrderInCart();
        MainActivity.getInstance().getCartFragment().refreshCart();
    }

    public void doDeleteLineClick() {
        if (!hasSelectedLine() || !canModify(selectedLine)) {
            return;
        }
        removeSelectedOrderLine(true);
        MainActivity.getInstance().getCartFragment().refreshCart();
    }

    /**
     * Asks before the active order and its lines are thrown away; an order with payments is kept.
     */
    public void doDeleteOrderClick() {
        if (!hasActiveOrder()) {
            return;
        }
        if (hasPayments()) {
            Toast.makeText(MainActivity.getInstance(), R.string.order_has_payments, Toast.LENGTH_LONG).show();
            return;
        }
        deleteOrder(true);
        if (orders.isEmpty()) {
            createNewEmptyOrderInCart();
        }
        MainActivity.getInstance().getCartFragment().refreshCart();
        MainActivity.getInstance().getNumpadPayFragment().clearPayments();
    }

    /**
     * Parks the active order: locally, or on the server when the shop parks there.
     */
    public void doParkClick() {
        Order order = getOrder();
        if (order == null || !order.hasLines()) {
            return;
        }
        EventAPI.orderEvent(PosEventAction.ORDER_PARKED, order);
        DbAPI.saveOrUpdate(order);
        if (AppConfig.getState().isParkOnServer() && MainActivity.getInstance().isConnected()) {
            MainActivity.getInstance().getServerCallMethods().parkOrder(order);
        }
        orders.remove(order);
        selectedOrderIndex = Math.max(0, Math.min(selectedOrderIndex, orders.size() - 1));
        selectedLine = null;
        if (orders.isEmpty()) {
            createNewEmptyOrderInCart();
        }
        MainActivity.getInstance().getCartFragment().refreshCart();
    }

    /**
     * Puts the parked orders of the shop into the cart.
     */
    public void doLoadCartClick() {
        List<Order> parked = new ArrayList<>();
        for (OrderPointer pointer : DbAPI.getParkedOrders(AccountManager.INSTANCE.getSavedShopId())) {
            Order order = DbAPI.getOrder(pointer.uuid);
            if (order != null) {
                parked.add(order);
            }
        }
        setOrdersTo(parked);
        if (parked.isEmpty()) {
            createNewEmptyOrderInCart();
        }
        MainActivity.getInstance().getCartFragment().refreshCart();
    }

    public void doSplitOrderClick() {
        if (!hasActiveOrder() || !getOrder().hasLines()) {
            return;
        }
        try {
            new SplitOrderNewDialog().show(MainActivity.getInstance().getSupportFragmentManager(), "SplitOrderNewDialog");
        } catch (Exception e) {
            L.e(e);
        }
    }
}
