/*
 * Records point-of-sale events in a local SQLCipher database and reads them back for sending. Each
 * record method copies the order, line or payment it is given on the caller's thread, then queues
 * a task on one shared single-thread executor. The task inserts an EVENT row, through saveEvent
 * for all but the offline event, plus at most one child row keyed by that event id, and any
 * failure is logged on the main thread. getUnsentEvents joins EVENT with the five child tables to
 * build up to 50 DTOs and queues deleteEventsByUUID for rows whose decimals fail validation.
 * getUnsentEvents and deleteEvent run directly on the caller's thread, while every write and
 * deleteEventsByUUID run on the executor in the order they were submitted.
 */
package no.obsavik.mobile.pos.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;

import no.obsavik.mobile.pos.ObsavikPOSApplication;
import no.obsavik.mobile.pos.Utilities;
import no.obsavik.mobile.pos.account.AccountManager;
import no.obsavik.mobile.pos.data.Decimal;
import no.obsavik.mobile.pos.data.Discount;
import no.obsavik.mobile.pos.data.Order;
import no.obsavik.mobile.pos.data.OrderLine;
import no.obsavik.mobile.pos.data.Payment;
import no.obsavik.mobile.pos.data.PosEvent;
import no.obsavik.mobile.pos.data.PosEventAction;
import no.obsavik.mobile.pos.data.PosEventDTO;
import no.obsavik.mobile.pos.data.PosEventMessage;
import no.obsavik.mobile.pos.data.PosEventOffline;
import no.obsavik.mobile.pos.data.PosEventOrder;
import no.obsavik.mobile.pos.data.PosEventOrderLine;
import no.obsavik.mobile.pos.data.PosEventOrderPayment;
import no.obsavik.mobile.pos.error.L;
import no.obsavik.mobile.pos.util.UUIDUtil;
import no.obsavik.posprinters.domain.model.ReceiptInfo;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Static-only facade: every method is static and the class keeps shared state only in its two
 * static fields.
 */
public class EventAPI {

    /**
     * One worker thread for all queued database tasks, so inserts and deleteEventsByUUID never
     * overlap and run in the order they were submitted. An event queued for an order before a
     * deleteEventsByUUID call for that order is therefore removed by it, and one queued after it
     * is kept.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * -1 means no open has been recorded. Any other value is the wall-clock millis of the last
     * openCashDrawer call; closeCashDrawer only compares it with -1. It is read and written on the
     * caller's thread, not on the executor.
     */
    private static long cashDrawerOpenTimestamp = -1;

    /**
     * Shorthand for an event with no order, so E_UUID is stored as null and deleteEventsByUUID for
     * any order never removes it.
     */
    public static void event(PosEventAction action) {
        event(action, null);
    }

    /**
     * Inserts only the EVENT row, with no child row, so the event's child fields stay null when
     * getUnsentEvents reads it back. The call returns at once; the insert happens later on the
     * executor.
     */
    public static void event(PosEventAction action, String orderUUID) {
        // Subscribing starts the work right away: the body runs on the executor thread and the
        // results are delivered on the main thread. The caller gets no handle, so success is
        // silent and failure only reaches the log.
        Observable.<Void>create(subscriber -> {
                    try {
                        SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();
                        saveEvent(db, action, orderUUID);
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        subscriber.onError(t);
                    }
                })
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The only place a failed insert shows up; nothing is retried and the
                        // caller is not told.
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * Records an order-level event, such as a printed receipt, with the order's header fields and
     * total amount in EVENT_ORDER.
     */
    public static void orderEvent(PosEventAction action, Order order) {
        // The snapshot is built on the caller's thread so that edits to the live order after this
        // call cannot change what the queued task writes. Only the fields stored below are carried
        // over; the customer object is shared, not rebuilt.
        Order finalOrder = new Order();
        finalOrder.setUuid(order.getUuid());
        finalOrder.setAlternativeId(order.getAlternativeId());
        finalOrder.setCustomer(order.getCustomer());
        finalOrder.setArea(order.getArea());
        finalOrder.setTable(order.getTable());
        finalOrder.setNote(order.getNote());

        List<OrderLine> finalOrderLines = new ArrayList<>();
        // Each line is duplicated through OrderLine.copy, so the amount computed on the executor
        // comes from the lines as they were at call time.
        for (OrderLine line : order.getLines()) {
            finalOrderLines.add(OrderLine.copy(line));
        }

        finalOrder.setLines(finalOrderLines);

        Observable.<Void>create(subscriber -> {
                    try {
                        SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();

                        // EVENT is written first because its generated id is the key the
                        // EVENT_ORDER row points to through EO_EVENT_ID.
                        String eventId = saveEvent(db, action, finalOrder.getUuid());
                        ContentValues cv = new ContentValues();
                        cv.put("EO_EVENT_ID", eventId);
                        cv.put("EO_ALTERNATIVE_ID", finalOrder.getAlternativeId());
                        // With no customer the column is left out of the insert, so it reads back
                        // as null.
                        if (finalOrder.getCustomer() != null) {
                            cv.put("EO_CUSTOMER_ID", finalOrder.getCustomer().getId());
                        }
                        cv.put("EO_AREA_ID", finalOrder.getArea());
                        cv.put("EO_TABLE_ID", finalOrder.getTable());
                        // The total is computed here, on the executor thread, from the copied
                        // lines, and stored as a double.
                        cv.put("EO_AMOUNT", finalOrder.getAmount(true).toDouble());
                        // StringUtils.abbreviate keeps notes of up to 100 characters unchanged and
                        // cuts longer ones to 100 characters ending in "..."; a null note stays
                        // null.
                        cv.put("EO_NOTE", StringUtils.abbreviate(finalOrder.getNote(), 100));
                        db.insert("EVENT_ORDER", null, cv);

                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    } catch (Throwable t) {
                        subscriber.onError(t);
                    }
                })
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });

    }

    /**
     * Variant for callers that already know the line's position and the order's UUID; the index is
     * stored exactly as given, with no lookup or range check.
     */
    public static void orderLineEvent(PosEventAction action, String orderUUID, int orderLineIndex, OrderLine line) {
        // Copied on the caller's thread so that later edits to the line do not reach the queued
        // insert.
        OrderLine finalOrderLine = OrderLine.copy(line);

        Observable<Void> observable = Observable.create(subscriber -> {
            SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();
            // The transaction makes the EVENT row and its EVENT_ORDER_LINE row land together or
            // not at all: setTransactionSuccessful is reached only after both inserts, and
            // endTransaction in finally rolls back otherwise.
            db.beginTransaction();
            try {

                String eventId = saveEvent(db, action, orderUUID);
                ContentValues cv = new ContentValues();
                cv.put("EOL_EVENT_ID", eventId);
                cv.put("EOL_IDX", orderLineIndex);
                // A line without a product keeps a null product id; its text is still stored as
                // the product name below.
                if (finalOrderLine.getProduct() != null) {
                    cv.put("EOL_PRODUCT_ID", finalOrderLine.getProduct().getId());
                }
                cv.put("EOL_PRODUCT_NAME", finalOrderLine.getText());
                cv.put("EOL_QTY", finalOrderLine.getQuantity().toDouble());
                cv.put("EOL_PRICE", finalOrderLine.getPrice().toDouble());
                // The type is stored whenever there is a discount, while amount and percent are
                // each stored only when set, so a discount can carry both, one or neither.
                if (finalOrderLine.getDiscount() != null) {
                    cv.put("EOL_DISCOUNT_TYPE", finalOrderLine.getDiscount().getType());
                    if (finalOrderLine.getDiscount().getAmount() != null) {
                        cv.put("EOL_DISCOUNT_AMOUNT", finalOrderLine.getDiscount().getAmount().toDouble());
                    }

                    if (finalOrderLine.getDiscount().getPercent() != null) {
                        cv.put("EOL_DISCOUNT_PERCENT", finalOrderLine.getDiscount().getPercent().toDouble());
                    }
                }
                // This variant stores getLineTotal, while the variant that takes an Order stores
                // getTotalAmount.
                cv.put("EOL_TOTAL_AMOUNT", finalOrderLine.getLineTotal().toDouble());
                if (finalOrderLine.getServing() != null) {
                    cv.put("EOL_SERVING", finalOrderLine.getServing().getId());
                }
                cv.put("EOL_NOTE", finalOrderLine.getNote());

                db.insert("EVENT_ORDER_LINE", null, cv);

                db.setTransactionSuccessful();
                subscriber.onNext(null);
                subscriber.onCompleted();
            } catch (Throwable t) {
                // The stack trace is printed here in addition to the log entry written by onError.
                t.printStackTrace();
                subscriber.onError(t);
            } finally {
                db.endTransaction();
            }
        });

        observable
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });

    }


    /**
     * Looks up the line's position in the order itself instead of taking an index.
     */
    public static void orderLineEvent(PosEventAction action, Order order, OrderLine line) {
        OrderLine finalOrderLine = OrderLine.copy(line);
        // The index is 1-based: the first line is stored as 1. If the line is not in the order,
        // indexOf returns -1 and 0 is stored. It is looked up now, on the caller's thread, so
        // later edits to the order do not change it.
        int orderLineIndex = order.getLines().indexOf(line) + 1;

        Observable<Void> observable = Observable.create(subscriber -> {
            SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();
            db.beginTransaction();
            try {

                // The order is not copied, so its UUID is read at the moment the task runs on the
                // executor, not when this method is called.
                String eventId = saveEvent(db, action, order.getUuid());

                ContentValues cv = new ContentValues();
                cv.put("EOL_EVENT_ID", eventId);
                cv.put("EOL_IDX", orderLineIndex);
                if (finalOrderLine.getProduct() != null) {
                    cv.put("EOL_PRODUCT_ID", finalOrderLine.getProduct().getId());
                }
                cv.put("EOL_PRODUCT_NAME", finalOrderLine.getText());
                cv.put("EOL_QTY", finalOrderLine.getQuantity().toDouble());
                cv.put("EOL_PRICE", finalOrderLine.getPrice().toDouble());
                if (finalOrderLine.getDiscount() != null) {
                    cv.put("EOL_DISCOUNT_TYPE", finalOrderLine.getDiscount().getType());
                    // The discount type decides which single value is kept: a percent discount
                    // stores only its percent and every other type stores only its amount.
                    if (finalOrderLine.getDiscount().getType() == Discount.TYPE_PERCENT) {
                        cv.put("EOL_DISCOUNT_PERCENT", finalOrderLine.getDiscount().getPercent().toDouble());
                    } else {
                        cv.put("EOL_DISCOUNT_AMOUNT", finalOrderLine.getDiscount().getAmount().toDouble());
                    }
                }
                // Stores getTotalAmount, whereas the index-based variant stores getLineTotal.
                cv.put("EOL_TOTAL_AMOUNT", finalOrderLine.getTotalAmount().toDouble());
                if (finalOrderLine.getServing() != null) {
                    cv.put("EOL_SERVING", finalOrderLine.getServing().getId());
                }
                cv.put("EOL_NOTE", finalOrderLine.getNote());

                db.insert("EVENT_ORDER_LINE", null, cv);

                db.setTransactionSuccessful();
                subscriber.onNext(null);
                subscriber.onCompleted();
            } catch (Throwable t) {
                subscriber.onError(t);
            } finally {
                db.endTransaction();
            }
        });

        observable
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * Records one payment against an order; EVENT and EVENT_ORDER_PAYMENT are written in one
     * transaction.
     */
    public static void orderPaymentEvent(PosEventAction action, String orderUUID, Payment payment) {

        // Built with Payment's copy constructor on the caller's thread so the queued insert sees
        // the payment as it was at call time.
        Payment finalPayment = new no.obsavik.mobile.pos.data.Payment(payment);

        Observable<Void> observable = Observable.create(subscriber -> {
            SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                String eventId = saveEvent(db, action, orderUUID);
                ContentValues cv = new ContentValues();
                cv.put("EOP_EVENT_ID", eventId);
                // The type is stored as its value string, and getUnsentEvents reads it back as a
                // string.
                cv.put("EOP_TYPE", finalPayment.getType().getValue());
                cv.put("EOP_CUSTOM_TYPE", finalPayment.getCustomTypeId());
                cv.put("EOP_AMOUNT", finalPayment.getAmount().toDouble());
                db.insert("EVENT_ORDER_PAYMENT", null, cv);
                db.setTransactionSuccessful();
                subscriber.onNext(null);
                subscriber.onCompleted();
            } catch (Throwable t) {
                subscriber.onError(t);
            } finally {
                db.endTransaction();
            }
        });

        observable
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * Stamps the open time and queues an order-less CASH_DRAWER_OPENED event. Each call stamps and
     * records again, even if the drawer is already marked open.
     */
    public static void openCashDrawer() {
        cashDrawerOpenTimestamp = System.currentTimeMillis();
        event(PosEventAction.CASH_DRAWER_OPENED, null);
    }

    /**
     * Records a close only after an open has been recorded. Open, close, close gives one
     * CASH_DRAWER_CLOSED event, because the first close resets the stamp to -1 and the second one
     * returns early.
     */
    public static void closeCashDrawer() {
        if (cashDrawerOpenTimestamp == -1) {
            return;
        }
        cashDrawerOpenTimestamp = -1;
        event(PosEventAction.CASH_DRAWER_CLOSED, null);
    }

    /**
     * Records a period spent offline, with shop and POS ids taken from the arguments instead of
     * the logged-in account; start and end are stored as given.
     */
    public static void offlineEvent(String shopId, String posId, String start, String end) {
        Observable<Void> observable = Observable.create(subscriber -> {
            SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues cv = new ContentValues();
                // The EVENT row is built here rather than through saveEvent, so it has no order
                // UUID and no salesperson, and deleteEventsByUUID never removes it.
                String eventId = UUIDUtil.getTimeBasedUUID().toString();
                cv.put("E_ID", eventId);
                // The timestamp is the local time formatted as a 17-digit number whose digits read
                // year, month, day, hour, minute, second and millisecond. It fits in a long, and
                // within this format a larger value always means a later time.
                cv.put("E_DATETIME", Long.valueOf(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
                cv.put("E_DEVICE_ID", Utilities.getDeviceId());
                // The action id is fixed to POS_OFFLINE whatever the caller wants; the
                // EVENT_OFFLINE row inserted below links to it by the same event id.
                cv.put("E_ACTION", PosEventAction.POS_OFFLINE.id());
                cv.put("E_SHOP_ID", shopId);
                cv.put("E_POS_ID", posId);
                db.insert("EVENT", null, cv);

                cv = new ContentValues();
                cv.put("EOFF_EVENT_ID", eventId);
                cv.put("EOFF_START", start);
                cv.put("EOFF_END", end);
                db.insert("EVENT_OFFLINE", null, cv);

                db.setTransactionSuccessful();
                subscriber.onNext(null);
                subscriber.onCompleted();
            } catch (Throwable t) {
                subscriber.onError(t);
            } finally {
                db.endTransaction();
            }
        });

        observable
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });

    }

    /**
     * Records a message event; the message's order UUID is stored both as the event's E_UUID and
     * in EM_ORDER_UUID.
     */
    public static void messageEvent(PosEventAction action, PosEventMessage message) {

        Observable<Void> observable = Observable.create(subscriber -> {
            SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();
            db.beginTransaction();
            try {
                // Because the order UUID becomes E_UUID, deleteEventsByUUID for that order removes
                // both this EVENT row and its EVENT_MESSAGE row.
                String eventId = saveEvent(db, action, message.getOrderUuid());
                ContentValues cv = new ContentValues();
                cv.put("EM_EVENT_ID", eventId);
                // Every message written here gets type 1; the type read back by getUnsentEvents
                // comes from this column.
                cv.put("EM_TYPE", 1);
                cv.put("EM_ORDER_UUID", message.getOrderUuid());
                cv.put("EM_CUSTOMER_ID", message.getCustomerId());
                cv.put("EM_AREA_ID", message.getAreaId());
                cv.put("EM_TABLE_ID", message.getTableId());
                cv.put("EM_NOTE", message.getNote());
                db.insert("EVENT_MESSAGE", null, cv);
                db.setTransactionSuccessful();
                subscriber.onNext(null);
                subscriber.onCompleted();
            } catch (Throwable t) {
                subscriber.onError(t);
            } finally {
                db.endTransaction();
            }
        });

        observable
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });
    }

    /**
     * Turns a batch of printed receipts into at most one print event. An empty list, or a list in
     * which every receipt is skipped, records nothing.
     */
    public static void receiptEvent(List<ReceiptInfo> receipts) {
        for (ReceiptInfo receipt : receipts) {
            // A receipt is skipped when its format type is not 1, it has no order, it is a
            // workshop parked order or its shop id is TEST_SHOP_ID in any letter case.
            if (receipt.getFormatType() != 1) continue;
            if (receipt.getOrder() == null) continue;
            if (receipt.isWorkshopParkedOrder() == true) continue;
            if (receipt.getOrder().getShopId().equalsIgnoreCase("TEST_SHOP_ID")) continue;
            // A copy wins over a preliminary receipt: a receipt flagged as both is recorded as
            // RECEIPT_COPY_PRINTED. Only a non-copy is tested for prelim, and anything else
            // becomes RECEIPT_PRINTED.
            if (receipt.isReceiptCopy()) {
                EventAPI.orderEvent(PosEventAction.RECEIPT_COPY_PRINTED, receipt.getOrder());
            } else {
                if (receipt.isReceiptPrelim()) {
                    EventAPI.orderEvent(PosEventAction.RECEIPT_PRELIM_PRINTED, receipt.getOrder());
                } else {
                    EventAPI.orderEvent(PosEventAction.RECEIPT_PRINTED, receipt.getOrder());
                }
            }
            break; // print event is saved once for all types of receipts
        }
    }

    /**
     * Inserts the EVENT row that every other table links to, on the database and inside the
     * transaction the caller supplies, and returns the new id for the child row's foreign key.
     */
    private static String saveEvent(SQLiteDatabase db, PosEventAction action, String orderUUID) {
        ContentValues cv = new ContentValues();
        // A new time-based UUID is made for each call, so two events never share an id, even for
        // the same order and action.
        String eventId = UUIDUtil.getTimeBasedUUID().toString();
        cv.put("E_ID", eventId);
        // Same 17-digit local-time number as in offlineEvent.
        cv.put("E_DATETIME", Long.valueOf(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())));
        cv.put("E_DEVICE_ID", Utilities.getDeviceId());
        cv.put("E_ACTION", action.id());
        cv.put("E_UUID", orderUUID);
        // Without a logged-in account the shop and salesperson columns are left out and read back
        // as null; the POS id below is likewise stored only when a saved POS exists.
        if (AccountManager.INSTANCE.getAccount() != null) {
            cv.put("E_SHOP_ID", AccountManager.INSTANCE.getAccount().getShopId());
            cv.put("E_SALESPERSON_ID", AccountManager.INSTANCE.getAccount().getUserId());
        }
        if (AccountManager.INSTANCE.getSavedPos() != null) {
            cv.put("E_POS_ID", AccountManager.INSTANCE.getSavedPos().getId());
        }
        db.insert("EVENT", null, cv);
        // Callers must use this id, not the order UUID, as the key of their child row.
        return eventId;
    }

    /**
     * Runs on the caller's thread and returns up to 50 events, each with whichever child record it
     * has. Rows that fail validation are not returned; their order's events are queued for
     * deletion instead.
     */
    public static List<PosEventDTO> getUnsentEvents() {
        SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();
        // LEFT OUTER JOIN keeps every EVENT row even when it has no child row; the columns of the
        // missing child tables come back as null. Each record method writes at most one child row
        // per event, so each event gives one result row. Rows are ordered by the text of E_ID.
        final String MY_QUERY = "SELECT " +
                "\t* FROM " +
                "\tEVENT " +
                " LEFT OUTER JOIN " +
                " \tEVENT_ORDER " +
                " ON " +
                "\tEO_EVENT_ID = E_ID " +
                "LEFT OUTER JOIN " +
                " \tEVENT_ORDER_LINE " +
                " ON " +
                "\tEOL_EVENT_ID = E_ID " +
                "LEFT OUTER JOIN " +
                " \tEVENT_ORDER_PAYMENT " +
                " ON " +
                "\tEOP_EVENT_ID = E_ID " +
                "LEFT OUTER JOIN " +
                " \tEVENT_OFFLINE " +
                " ON " +
                "\tEOFF_EVENT_ID = E_ID " +
                "LEFT OUTER JOIN " +
                " \tEVENT_MESSAGE " +
                " ON " +
                "\tEM_EVENT_ID = E_ID " +
                "ORDER BY E_ID " +
                "LIMIT 50;";

        Cursor c = db.rawQuery(MY_QUERY, new String[]{});
        List<PosEventDTO> result = new ArrayList<>();

        try {

            // Each result row becomes one DTO; the event part is always set and each child part
            // only when its event-id column is non-null.
            while (c.moveToNext()) {
                PosEventDTO dto = new PosEventDTO();

                // rows holding invalid decimal values are deleted instead of returned
                boolean validDTO = true;

                PosEvent pe = new PosEvent();
                pe.setId(c.getString(c.getColumnIndexOrThrow("E_ID")));
                pe.setDatetime(c.getLong(c.getColumnIndexOrThrow("E_DATETIME")));
                pe.setShopId(c.getString(c.getColumnIndexOrThrow("E_SHOP_ID")));
                pe.setPosId(c.getString(c.getColumnIndexOrThrow("E_POS_ID")));
                pe.setSalespersonId(c.getString(c.getColumnIndexOrThrow("E_SALESPERSON_ID")));
                pe.setDeviceId(c.getString(c.getColumnIndexOrThrow("E_DEVICE_ID")));
                pe.setAction(PosEventAction.valueOf(c.getInt(c.getColumnIndexOrThrow("E_ACTION"))));
                pe.setUuid(c.getString(c.getColumnIndexOrThrow("E_UUID")));
                dto.setEvent(pe);

                {
                    // A non-null EO_EVENT_ID means the LEFT JOIN found an EVENT_ORDER row for this
                    // event; the other child blocks use their own event-id columns the same way.
                    int col = c.getColumnIndexOrThrow("EO_EVENT_ID");
                    String s = c.getString(col);
                    if (s != null) {
                        PosEventOrder order = new PosEventOrder();
                        order.setEventId(c.getString(c.getColumnIndexOrThrow("EO_EVENT_ID")));
                        order.setAlternativeId(c.getString(c.getColumnIndexOrThrow("EO_ALTERNATIVE_ID")));
                        order.setCustomerId(c.getString(c.getColumnIndexOrThrow("EO_CUSTOMER_ID")));
                        order.setAreaId(c.getInt(c.getColumnIndexOrThrow("EO_AREA_ID")));
                        order.setTableId(c.getInt(c.getColumnIndexOrThrow("EO_TABLE_ID")));
                        order.setAmount(c.getDouble(c.getColumnIndexOrThrow("EO_AMOUNT")));
                        order.setNote(c.getString(c.getColumnIndexOrThrow("EO_NOTE")));
                        dto.setOrder(order);
                        // The stored amount is rebuilt as a Decimal and checked with
                        // Utilities.validateDecimal; a failure marks the whole row invalid.
                        if (!Utilities.validateDecimal(Decimal.make(c.getDouble(c.getColumnIndexOrThrow("EO_AMOUNT"))))) {
                            validDTO = false;
                        }
                    }
                }
                {
                    int col = c.getColumnIndexOrThrow("EOL_EVENT_ID");
                    String s = c.getString(col);
                    if (s != null) {
                        PosEventOrderLine line = new PosEventOrderLine();
                        line.setEventId(c.getString(c.getColumnIndexOrThrow("EOL_EVENT_ID")));
                        line.setIdx(c.getInt(c.getColumnIndexOrThrow("EOL_IDX")));
                        line.setProductId(c.getString(c.getColumnIndexOrThrow("EOL_PRODUCT_ID")));
                        line.setProductName(c.getString(c.getColumnIndexOrThrow("EOL_PRODUCT_NAME")));
                        line.setQty(c.getDouble(c.getColumnIndexOrThrow("EOL_QTY")));
                        line.setPrice(c.getDouble(c.getColumnIndexOrThrow("EOL_PRICE")));
                        line.setDiscountType(c.getInt(c.getColumnIndexOrThrow("EOL_DISCOUNT_TYPE")));
                        line.setDiscountAmount(c.getDouble(c.getColumnIndexOrThrow("EOL_DISCOUNT_AMOUNT")));
                        line.setDiscountPercent(c.getDouble(c.getColumnIndexOrThrow("EOL_DISCOUNT_PERCENT")));
                        line.setTotalAmount(c.getDouble(c.getColumnIndexOrThrow("EOL_TOTAL_AMOUNT")));
                        line.setServing(c.getString(c.getColumnIndexOrThrow("EOL_SERVING")));
                        line.setNote(c.getString(c.getColumnIndexOrThrow("EOL_NOTE")));
                        dto.setLine(line);
                        // Quantity, price, discount amount and total amount are each checked, and
                        // one failure is enough to drop the row. The discount percent is not
                        // checked.
                        if (!Utilities.validateDecimal(Decimal.make(c.getDouble(c.getColumnIndexOrThrow("EOL_QTY"))))) {
                            validDTO = false;
                        }
                        if (!Utilities.validateDecimal(Decimal.make(c.getDouble(c.getColumnIndexOrThrow("EOL_PRICE"))))) {
                            validDTO = false;
                        }
                        if (!Utilities.validateDecimal(Decimal.make(c.getDouble(c.getColumnIndexOrThrow("EOL_DISCOUNT_AMOUNT"))))) {
                            validDTO = false;
                        }
                        if (!Utilities.validateDecimal(Decimal.make(c.getDouble(c.getColumnIndexOrThrow("EOL_TOTAL_AMOUNT"))))) {
                            validDTO = false;
                        }
                    }
                }
                {
                    int col = c.getColumnIndexOrThrow("EOP_EVENT_ID");
                    String s = c.getString(col);
                    if (s != null) {
                        PosEventOrderPayment opt = new PosEventOrderPayment();
                        opt.setEventId(c.getString(c.getColumnIndexOrThrow("EOP_EVENT_ID")));
                        opt.setType(c.getString(c.getColumnIndexOrThrow("EOP_TYPE")));
                        opt.setCustomType(c.getInt(c.getColumnIndexOrThrow("EOP_CUSTOM_TYPE")));
                        opt.setAmount(c.getDouble(c.getColumnIndexOrThrow("EOP_AMOUNT")));
                        dto.setPayment(opt);
                        if (!Utilities.validateDecimal(Decimal.make(c.getDouble(c.getColumnIndexOrThrow("EOP_AMOUNT"))))) {
                            validDTO = false;
                        }
                    }
                }
                {
                    int col = c.getColumnIndexOrThrow("EOFF_EVENT_ID");
                    String s = c.getString(col);
                    if (s != null) {
                        PosEventOffline offline = new PosEventOffline();
                        offline.setEventId(c.getString(c.getColumnIndexOrThrow("EOFF_EVENT_ID")));
                        offline.setStart(c.getString(c.getColumnIndexOrThrow("EOFF_START")));
                        offline.setEnd(c.getString(c.getColumnIndexOrThrow("EOFF_END")));
                        dto.setOffline(offline);
                    }
                }
                {
                    int col = c.getColumnIndexOrThrow("EM_EVENT_ID");
                    String s = c.getString(col);
                    if (s != null) {
                        PosEventMessage message = new PosEventMessage();
                        message.setEventId(c.getString(c.getColumnIndexOrThrow("EM_EVENT_ID")));
                        message.setType(c.getInt(c.getColumnIndexOrThrow("EM_TYPE")));
                        message.setOrderUuid(c.getString(c.getColumnIndexOrThrow("EM_ORDER_UUID")));
                        message.setCustomerId(c.getString(c.getColumnIndexOrThrow("EM_CUSTOMER_ID")));
                        message.setAreaId(c.getInt(c.getColumnIndexOrThrow("EM_AREA_ID")));
                        message.setTableId(c.getInt(c.getColumnIndexOrThrow("EM_TABLE_ID")));
                        message.setNote(c.getString(c.getColumnIndexOrThrow("EM_NOTE")));
                        dto.setMessage(message);
                    }
                }

                // Only valid rows are returned. For an invalid row, deletion is queued on the
                // executor, so it runs after this method returns and drops every event sharing the
                // row's order UUID, not just this one.
                if (validDTO == true) {
                    result.add(dto);
                } else {
                    deleteEventsByUUID(pe.getUuid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Removes one event and all child rows keyed by its id, directly on the caller's thread. Each
     * delete stands alone, and an id that matches nothing deletes nothing.
     */
    public static void deleteEvent(String eventId) {
        SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();

        db.delete("EVENT", "E_ID" + " = ?", new String[]{eventId});
        db.delete("EVENT_ORDER", "EO_EVENT_ID" + " = ?", new String[]{eventId});
        db.delete("EVENT_ORDER_LINE", "EOL_EVENT_ID" + " = ?", new String[]{eventId});
        db.delete("EVENT_ORDER_PAYMENT", "EOP_EVENT_ID" + " = ?", new String[]{eventId});
        db.delete("EVENT_OFFLINE", "EOFF_EVENT_ID" + " = ?", new String[]{eventId});
        db.delete("EVENT_OFFLINE", "EOFF_EVENT_ID" + " = ?", new String[]{eventId});
        db.delete("EVENT_MESSAGE", "EM_EVENT_ID" + " = ?", new String[]{eventId});
    }

    /**
     * Removes every event whose E_UUID equals the given order UUID, together with their child
     * rows. The work runs later on the executor, after any writes queued before it.
     */
    public static void deleteEventsByUUID(String uuid) {

        Observable<Void> observable = Observable.create(subscriber -> {
            try {
                SQLiteDatabase db = ObsavikPOSApplication.getEventHelper().getWritableDatabase();

                // Child rows are found through a subquery on EVENT by E_UUID, so all child tables
                // must be cleared before the EVENT rows; deleting EVENT first would leave the
                // subqueries with no ids and orphan the children.
                String deleteQuery = "DELETE " +
                        "FROM " +
                        "    " + "EVENT_ORDER" + " " +
                        "WHERE " +
                        "    " + "EO_EVENT_ID" + " " +
                        "IN " +
                        "    ( " +
                        "        SELECT " +
                        "            " + "E_ID" + " " +
                        "        FROM " +
                        "            " + "EVENT" + " " +
                        "        WHERE " +
                        "            " + "E_UUID" + " = ? " +
                        "); ";
                db.execSQL(deleteQuery, new Object[]{uuid});

                deleteQuery = "DELETE " +
                        "FROM " +
                        "    " + "EVENT_ORDER_LINE" + " " +
                        "WHERE " +
                        "    " + "EOL_EVENT_ID" + " " +
                        "IN " +
                        "    ( " +
                        "        SELECT " +
                        "            " + "E_ID" + " " +
                        "        FROM " +
                        "            " + "EVENT" + " " +
                        "        WHERE " +
                        "            " + "E_UUID" + " = ? " +
                        "); ";
                db.execSQL(deleteQuery, new Object[]{uuid});

                deleteQuery = "DELETE " +
                        "FROM " +
                        "    " + "EVENT_ORDER_PAYMENT" + " " +
                        "WHERE " +
                        "    " + "EOP_EVENT_ID" + " " +
                        "IN " +
                        "    ( " +
                        "        SELECT " +
                        "            " + "E_ID" + " " +
                        "        FROM " +
                        "            " + "EVENT" + " " +
                        "        WHERE " +
                        "            " + "E_UUID" + " = ? " +
                        "); ";
                db.execSQL(deleteQuery, new Object[]{uuid});

                deleteQuery = "DELETE " +
                        "FROM " +
                        "    " + "EVENT_OFFLINE" + " " +
                        "WHERE " +
                        "    " + "EOFF_EVENT_ID" + " " +
                        "IN " +
                        "    ( " +
                        "        SELECT " +
                        "            " + "E_ID" + " " +
                        "        FROM " +
                        "            " + "EVENT" + " " +
                        "        WHERE " +
                        "            " + "E_UUID" + " = ? " +
                        "); ";
                db.execSQL(deleteQuery, new Object[]{uuid});

                // Message rows are matched directly on their own order UUID column instead of
                // through EVENT.
                deleteQuery = "DELETE " +
                        "FROM " +
                        "    " + "EVENT_MESSAGE" + " " +
                        "WHERE " +
                        "    " + "EM_ORDER_UUID" + " = ?; ";
                db.execSQL(deleteQuery, new Object[]{uuid});


                // The EVENT rows go last, once the subqueries above no longer need them.
                deleteQuery = "DELETE " +
                        "FROM " +
                        "    " + "EVENT" + " " +
                        "WHERE " +
                        "    " + "E_UUID" + " = ?; ";
                db.execSQL(deleteQuery, new Object[]{uuid});

                subscriber.onNext(null);
                subscriber.onCompleted();
            } catch (Throwable t) {
                subscriber.onError(t);
            }
        });

        // Like the record methods, errors are only logged on the main thread, and the statements
        // are not wrapped in a transaction.
        observable
                .subscribeOn(Schedulers.from(executor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        L.e("EventAPI", e.getMessage(), e);
                    }

                    @Override
                    public void onNext(Void aVoid) {
                    }
                });

    }

}
