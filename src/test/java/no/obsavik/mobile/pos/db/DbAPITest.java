/*
 * Runs DbAPI and EventAPI under Robolectric on a real SQLite store, with the two helpers building
 * fresh products and orders as fixtures. The order tests save an order and load it back, then
 * check it field by field. Other tests cover settings, receipts with the sent/unsent state,
 * truncating old open orders and restoring them, card terminal configurations, quick launch grids
 * and one upgrade conversion step. The journal tests poll EventAPI, because each event is written
 * some time after the call that logs it.
 */
package no.obsavik.mobile.pos.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.data.Customer;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.OrderPointer;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PeripheralProvider;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.PosEventDTO;
import no.obsavik.mobile.pos.data.Product;
import no.obsavik.mobile.pos.data.QuickLaunchMenuBase;
import no.obsavik.mobile.pos.data.QuickLaunchMenuCell;
import no.obsavik.mobile.pos.data.QuickLaunchMenuGrid;
import no.obsavik.mobile.pos.data.Receipt;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalConfig;
import no.obsavik.mobile.pos.hardware.terminal.CardTerminalProperty;
import no.obsavik.mobile.pos.util.UUIDUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The local database (DbHelper's schema through DbAPI) and the journal of POS events, on the
 * app's own Application.
 */
@RunWith(RobolectricTestRunner.class)
public class DbAPITest {

    /**
     * The name is derived from the id and VAT is always 25, so only the id and price vary between
     * fixtures.
     */
    private static Product product(String id, double price) {
        Product product = new Product();
        product.setId(id);
        product.setName("Product " + id);
        product.setPrice(Decimal.make(price));
        product.setVat(25.0);
        return product;
    }

    /**
     * A new time-based UUID makes every call a separate order. Shop "101" is the one later
     * filtered on by getNotSentCompletedOrders, and table 2 is checked both after loading and in
     * the event journal.
     */
    private static Order order() {
        Order order = new Order();
        order.setUuid(UUIDUtil.getTimeBasedUUID().toString());
        order.setShopId("101");
        order.setPosId("1");
        order.setSalesPersonId("11");
        Customer customer = new Customer();
        customer.setId("501");
        customer.setFirstName("Kari");
        customer.setLastName("Nordmann");
        order.setCustomer(customer);
        order.setArea(1);
        order.setTable(2);
        return order;
    }

    @Test
    public void anOrderComesBackAsItWasSaved() {
        Order order = order();
        OrderLine menu = order.addOrderLine(product("menu", 100), false);
        OrderLine side = new OrderLine();
        side.setProduct(product("side", 20));
        side.setText("Side");
        side.setPrice(Decimal.make(20));
        side.setQuantity(Decimal.ONE);
        // The side line is nested as a component of the menu line, so the round trip must store
        // and rebuild that parent–child link as well as the top-level lines.
        menu.setComponents(new ArrayList<>(Collections.singletonList(side)));
        OrderLine coffee = order.addOrderLine(product("coffee", 35), false);
        coffee.setQuantity(Decimal.make(2));
        coffee.setSerialNumbers(new LinkedHashSet<>(Arrays.asList("S1", "S2")));
        Discount discount = new Discount();
        discount.setType(Discount.TYPE_PERCENT);
        discount.setPercent(Decimal.make(10));
        coffee.setDiscount(discount);
        // Recalculating after adding the discount and before saving means the amount and balance
        // compared later are the discounted ones.
        order.recalculate();
        Payment cash = new Payment();
        cash.setType(Payment.PaymentType.CASH);
        cash.setAmount(Decimal.make(50));
        order.getPayments().add(cash);

        DbAPI.saveOrUpdate(order);
        Order loaded = DbAPI.getOrder(order.getUuid());

        assertEquals(2, loaded.getLines().size());
        assertEquals(1, loaded.getLines().get(0).getComponents().size());
        assertEquals("side", loaded.getLines().get(0).getComponents().get(0).getProduct().getId());
        assertEquals(new LinkedHashSet<>(Arrays.asList("S1", "S2")), loaded.getLines().get(1).getSerialNumbers());
        assertTrue(loaded.getLines().get(1).getDiscount().getPercent().isEqual(Decimal.make(10)));
        // Amount and balance are compared with the in-memory original and not with literals, so
        // the test holds however the 10 % discount is applied to two coffees.
        assertTrue(loaded.getAmount(true).isEqual(order.getAmount(true)));
        assertEquals(Payment.PaymentType.CASH, loaded.getPayments().get(0).getType());
        assertTrue(loaded.getBalance().isEqual(order.getBalance()));
        assertEquals("501", loaded.getCustomer().getId());
        assertEquals(2, loaded.getTable());

        // Saving again replaces the stored lines instead of adding to them.
        loaded.removeOrderLine(loaded.getLines().get(1));
        // The lines after this check that the menu line keeps its one component and that the one
        // payment is not doubled, so components and payments are replaced on save as well as
        // lines.
        DbAPI.saveOrUpdate(loaded);
        Order again = DbAPI.getOrder(order.getUuid());
        assertEquals(1, again.getLines().size());
        assertEquals(1, again.getLines().get(0).getComponents().size());
        assertEquals(1, again.getPayments().size());

        // Deleting needs the shop id as well as the UUID, and getOrder then returns null instead
        // of throwing.
        DbAPI.deleteOrder("101", order.getUuid());
        assertNull(DbAPI.getOrder(order.getUuid()));
    }

    @Test
    public void settingsAreReadWithTheirDefaults() {
        // Nothing was ever stored under "NOT_SET", so the given default comes back.
        assertEquals("x", DbAPI.Parameters.getString("NOT_SET", "x"));
        DbAPI.Parameters.putBoolean("RESTAURANT", true);
        DbAPI.Parameters.putString("LICENSE", "ABCDE-FGHIJ");
        DbAPI.Parameters.putString("BARCODE_TYPE", "two");

        assertTrue(DbAPI.Parameters.getBoolean("RESTAURANT", false));
        assertEquals("ABCDE-FGHIJ", DbAPI.Parameters.getString("LICENSE"));
        // "two" is not an integer, so getInt falls back to the default 3 instead of failing.
        assertEquals(3, DbAPI.Parameters.getInt("BARCODE_TYPE", 3));

        DbAPI.Parameters.clear("LICENSE");
        // After clear, the getString overload without a default returns null.
        assertNull(DbAPI.Parameters.getString("LICENSE"));
        // Here the flag is stored as the string "true", and getBoolean without a default still
        // reads it as true.
        DbAPI.Parameters.putString("RESTAURANT", "true");
        assertTrue(DbAPI.Parameters.getBoolean("RESTAURANT"));
    }

    @Test
    public void receiptsAndSendingMarkTheCompletedOrder() {
        Order order = order();
        order.addOrderLine(product("coffee", 35), false);
        // Only a completed order is meant to appear in the unsent list checked below.
        order.setState(Order.STATE_COMPLETED);
        DbAPI.saveOrUpdate(order);
        Receipt receipt = DbAPI.saveReceipt(order.getUuid(), "CARD 35,00");

        Order loaded = DbAPI.getOrder(order.getUuid());
        assertEquals(1, loaded.getReceipts().size());
        assertEquals(receipt.getContent(), loaded.getReceipts().get(0).getContent());

        List<OrderPointer> unsent = DbAPI.getNotSentCompletedOrders("101", null, null, "0", "10", "date", "desc");
        assertTrue(unsent.stream().anyMatch(p -> p.uuid.equals(order.getUuid())));
        // Shop "999" has no orders, so the result is empty; the list is filtered by shop.
        assertTrue(DbAPI.getNotSentCompletedOrders("999", null, null, "0", "10", "date", "desc").isEmpty());

        // Setting a remote id is what marks the order as sent; after that it is gone from the
        // unsent list and the id 5001 is stored on the order.
        DbAPI.setOrderRemoteId(order.getUuid(), 5001);
        assertFalse(DbAPI.getNotSentCompletedOrders("101", null, null, "0", "10", "date", "desc").stream()
                .anyMatch(p -> p.uuid.equals(order.getUuid())));
        assertEquals(5001, DbAPI.getOrder(order.getUuid()).getRemoteId());
    }

    @Test
    public void openOrdersOlderThanTwoDaysAreTruncatedAndCanBeRestored() {
        Order old = order();
        old.addOrderLine(product("coffee", 35), false);
        Calendar threeDaysAgo = Calendar.getInstance();
        // Three days back is past the two-day limit, while the fresh order saved below is not, so
        // exactly one order is truncated.
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        old.setDate(threeDaysAgo.getTime());
        DbAPI.saveOrUpdate(old);
        Order fresh = order();
        fresh.addOrderLine(product("tea", 30), false);
        DbAPI.saveOrUpdate(fresh);

        List<Order> truncated = DbAPI.truncateOrders();

        assertEquals(1, truncated.size());
        assertEquals(old.getUuid(), truncated.get(0).getUuid());
        // The truncated order is removed from the live orders but kept in the truncated store,
        // which is what makes restoring possible.
        assertNull(DbAPI.getOrder(old.getUuid()));
        assertNotNull(DbAPI.getOrder(fresh.getUuid()));
        assertEquals(old.getUuid(), DbAPI.getTruncatedOrders().get(0).getUuid());

        // The copy is saved back as a live order before it is removed from the truncated store, so
        // the order exists in one place or the other at every step.
        DbAPI.saveOrder(DbAPI.getTruncatedOrders().get(0));
        DbAPI.deleteTruncateOrder(old.getUuid());
        assertNotNull(DbAPI.getOrder(old.getUuid()));
        assertTrue(DbAPI.getTruncatedOrders().isEmpty());
    }

    @Test
    public void cardTerminalConfigsKeepTheirConnectionProperties() {
        CardTerminalConfig config = new CardTerminalConfig();
        config.setName("Counter");
        config.setType("NETWORK");
        config.setProvider("VIM");
        Map<CardTerminalProperty, String> properties = new LinkedHashMap<>();
        properties.put(CardTerminalProperty.IP, "127.0.0.1");
        config.setConnectionProperties(properties);

        // No uuid is set on the config; the test reads getUuid only after the save and uses it for
        // every lookup after that.
        DbAPI.saveOrUpdateCardTerminalConfig(config);
        CardTerminalConfig loaded = DbAPI.loadCardTerminalConfig(config.getUuid());

        assertEquals("Counter", loaded.getName());
        // The IP, keyed by the CardTerminalProperty enum, has to come back from the store with the
        // same key and value.
        assertEquals("127.0.0.1", loaded.getConnectionProperties().get(CardTerminalProperty.IP));
        assertTrue(DbAPI.loadCardTerminalConfigs().containsKey(config.getUuid()));

        DbAPI.deleteCardTerminalConfigs(config.getUuid());
        assertNull(DbAPI.loadCardTerminalConfig(config.getUuid()));
    }

    @Test
    public void anOldTerminalSettingWithoutANameDoesNotUndoTheUpgradeItRunsIn() {
        SQLiteDatabase db = ObsavikPOSApplication.getDbHelper().getWritableDatabase();
        // The provider is stored in the old form, as an enum ordinal in a string, with an IP but
        // no terminal name, which is the case the conversion must handle.
        DbAPI.Parameters.putString("CARD_TERMINAL_PROVIDER", String.valueOf(PeripheralProvider.SOLRALIO.ordinal()));
        DbAPI.Parameters.putString("CARD_TERMINAL_IP", "127.0.0.1");

        // as onUpgrade runs it: inside the upgrade's own transaction, next to its other steps
        db.beginTransaction();
        try {
            DbHelper.convertOldCardTerminalParameters(db);
            // A later step of the same upgrade writes the provider by name; it is committed only
            // if the conversion leaves the shared transaction able to commit.
            db.execSQL("UPDATE PARAMETER SET VALUE = ? WHERE KEY = ?", new Object[]{"SOLRALIO", "CARD_TERMINAL_PROVIDER"});
            db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only because setTransactionSuccessful ran. If the conversion
            // threw first, everything would roll back and the assertion below would fail.
            db.endTransaction();
        }

        assertEquals("SOLRALIO", DbAPI.Parameters.getString("CARD_TERMINAL_PROVIDER"));
    }

    @Test
    public void quickLaunchCellsOpenTheirChildGridAndShowThePrice() {
        // The product is stored first so the coffee cell can show its price, 35, looked up through
        // productId "1001".
        DbAPI.saveOrUpdate(product("1001", 35));
        QuickLaunchMenuBase menu = new QuickLaunchMenuBase();
        menu.setId(1);
        menu.setName("Main");
        // The menu points at grid 1, the root, which is the grid the test loads through
        // getQuickLaunchMenus.
        menu.setMenuGridId(1);
        QuickLaunchMenuGrid root = new QuickLaunchMenuGrid();
        root.setId(1);
        root.setSizeX(2);
        root.setSizeY(1);
        QuickLaunchMenuCell coffee = new QuickLaunchMenuCell();
        coffee.setId(1);
        coffee.setIndex(0);
        coffee.setText("Coffee");
        coffee.setProductId("1001");
        coffee.setBackgroundColor("#6B4226");
        // The folder cell has no product; it becomes a folder only because the child grid names
        // cell 2 as its parent.
        QuickLaunchMenuCell folder = new QuickLaunchMenuCell();
        folder.setId(2);
        folder.setIndex(1);
        folder.setText("More");
        root.setCells(Arrays.asList(coffee, folder));
        QuickLaunchMenuGrid child = new QuickLaunchMenuGrid();
        child.setId(2);
        child.setSizeX(1);
        child.setSizeY(1);
        child.setParentCellId(2);

        DbAPI.saveQuickLaunchMenus(Collections.singletonList(menu), Arrays.asList(root, child));
        QuickLaunchMenuGrid loaded = DbAPI.getQuickLaunchGrid(DbAPI.getQuickLaunchMenus().get(0).getMenuGridId());

        assertEquals(2, loaded.getCells().size());
        assertTrue(loaded.getCells().get(0).getPrice().isEqual(Decimal.make(35)));
        // The background colour set on the cell is returned in its props map under
        // "BACKGROUND_COLOR".
        assertEquals("#6B4226", loaded.getCells().get(0).getProps().get("BACKGROUND_COLOR"));
        // 0 means the cell opens no child grid; the folder cell reports grid 2.
        assertEquals(0, loaded.getCells().get(0).getChildGridId());
        assertEquals(2, loaded.getCells().get(1).getChildGridId());
        // An unknown grid id gives null rather than an empty grid.
        assertNull(DbAPI.getQuickLaunchGrid(99));
    }

    @Test
    public void theJournalKeepsOrderEventsUntilTheyAreSent() throws Exception {
        Order order = order();
        order.addOrderLine(product("coffee", 35), false);

        EventAPI.orderEvent(PosEventAction.ORDER_CREATED, order);
        List<PosEventDTO> events = waitForEvents(1);

        PosEventDTO event = events.get(0);
        assertEquals(PosEventAction.ORDER_CREATED, event.getEvent().getAction());
        assertEquals(order.getUuid(), event.getEvent().getUuid());
        // 35 comes from the one coffee line. The amount is a double here, hence the 0.001
        // tolerance.
        assertEquals(35.0, event.getOrder().getAmount(), 0.001);
        assertEquals(Integer.valueOf(2), event.getOrder().getTableId());

        EventAPI.deleteEvent(event.getEvent().getId());
        // Waiting for zero events checks that deleteEvent really removes the row instead of
        // flagging it.
        assertTrue(waitForEvents(0).isEmpty());
    }

    @Test
    public void aLineEventKeepsTheIndexTheLineHadWhenItWasLogged() throws Exception {
        Order order = order();
        OrderLine coffee = order.addOrderLine(product("coffee", 35), false);

        // the journal is busy, so the write waits while the line leaves the order
        ObsavikPOSApplication.getEventHelper().getWritableDatabase().beginTransaction();
        // The event is logged while the line is still in the order, but it cannot be written until
        // the transaction on the journal database ends.
        EventAPI.orderLineEvent(PosEventAction.LINE_ADDED, order, coffee);
        order.removeOrderLine(coffee);
        // Ending without setTransactionSuccessful rolls back an empty transaction, which only
        // releases the lock so the held-back write can run.
        ObsavikPOSApplication.getEventHelper().getWritableDatabase().endTransaction();

        List<PosEventDTO> events = EventAPI.getUnsentEvents();
        // Polls for up to ten seconds (200 × 50 ms), but only until some event shows up, without
        // waiting for its order part.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(50);
            events = EventAPI.getUnsentEvents();
        }
        // The index 1 has to be the one taken when the event was logged, since by the time of the
        // write the line had already left the order.
        assertEquals(Integer.valueOf(1), events.get(0).getLine().getIdx());
    }

    /**
     * Journal writes run on the journal's own thread, the event row first and its order row after
     * it; this waits (at most ten seconds) until the store holds the expected number of events,
     * each with its order part.
     */
    private static List<PosEventDTO> waitForEvents(int count) throws InterruptedException {
        List<PosEventDTO> events = EventAPI.getUnsentEvents();
        // The loop stops early only when the count matches and every event has its order part. An
        // event row seen before its order row does not count.
        for (int i = 0; i < 200 && !(events.size() == count && events.stream().allMatch(e -> e.getOrder() != null)); i++) {
            Thread.sleep(50);
            events = EventAPI.getUnsentEvents();
        }
        // If the wait runs out, the assertion reports how many events were actually found.
        assertEquals(count, events.size());
        return events;
    }
}
