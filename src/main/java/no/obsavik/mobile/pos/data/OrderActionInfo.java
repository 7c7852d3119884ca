/*
 * Holds one logged order action as a value object; Lombok generates a constructor over all twelve
 * instance fields and getters, with no setters since every field is final.
 */
package no.obsavik.mobile.pos.data;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Immutable record of an order-related action, such as a line change, a receipt print or a cash drawer event.
 */
@Data
@AllArgsConstructor
public class OrderActionInfo
{
    /**
     * Constructor arguments follow this field declaration order, so reordering the fields silently
     * changes the meaning of every existing constructor call.
     */
    private final long id;
    /**
     * Plain string rather than an enum, so any value is accepted; the constants below are the
     * action names defined in this class.
     */
    private final String action;
    private final long timestamp;
    private final long orderId;
    private final String shopId;
    private final String deviceId;
    private final String posNo;
    private final String sellerId;
    private final Decimal amount;
    private final String order;
    private final String line;
    private final long drawerOpenTime;

    /**
     * Static constants are not part of the generated constructor, equals, hashCode or toString.
     */
    public static final String ACTION_ORDER_LOADED = "ACTION_ORDER_LOADED";
    public static final String ACTION_ORDER_DELETED = "ACTION_ORDER_DELETED";
    public static final String ACTION_ORDER_PARKED = "ACTION_ORDER_PARKED";
    public static final String ACTION_ORDER_COMPLETED = "ACTION_ORDER_COMPLETED";
    public static final String ACTION_ORDER_DISCOUNT_CHANGED = "ACTION_ORDER_DISCOUNT_CHANGED";
    public static final String ACTION_RECEIPT_PRINTED = "ACTION_RECEIPT_PRINTED";
    public static final String ACTION_RECEIPT_COPY_PRINTED = "ACTION_RECEIPT_COPY_PRINTED";
    public static final String ACTION_RECEIPT_PRELIM_PRINTED = "ACTION_RECEIPT_PRELIM_PRINTED";
    public static final String ACTION_LINE_ADDED = "ACTION_LINE_ADDED";
    public static final String ACTION_LINE_DELETED = "ACTION_LINE_DELETED";
    public static final String ACTION_LINE_PRICE_CHANGED = "ACTION_LINE_PRICE_CHANGED";
    public static final String ACTION_LINE_QTY_CHANGED = "ACTION_LINE_QTY_CHANGED";
    public static final String ACTION_LINE_DISCOUNT_CHANGED = "ACTION_LINE_DISCOUNT_CHANGED";
    public static final String ACTION_WASTAGE = "ACTION_WASTAGE";
    public static final String ACTION_CASH_DRAWER_OPENED = "ACTION_CASH_DRAWER_OPENED";
    public static final String ACTION_CASH_DRAWER_CLOSED = "ACTION_CASH_DRAWER_CLOSED";

}
