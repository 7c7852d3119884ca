package no.obsavik.mobile.pos.data;

/**
 * Constant order does not matter for lookup; only the id is used by valueOf(int).
 */
public enum PosEventAction {

    // Pos session actions
    POS_STARTED(13001),
    POS_SHUTDOWN(13002),
    EMPLOYEE_LOGIN(13003),
    EMPLOYEE_LOGOUT(13004),

    // Order actions
    ORDER_CREATED(1),
    ORDER_CHANGED(10),
    ORDER_LOADED(13011),
    ORDER_PARKED(13010),
    ORDER_DELETED(2),
    ORDER_COMPLETED(11),
    ORDER_DISCOUNT_CHANGED(3),
    ORDER_MERGED(17),
    ORDER_SPLITTED(18),
    ORDER_UNLOCKED(19),

    // Order line actions
    LINE_ADDED(4),
    LINE_DELETED(5),
    LINE_QTY_CHANGED(6),
    LINE_PRICE_CHANGED(13021),
    LINE_DISCOUNT_CHANGED(7),
    LINE_CHANGED(14),

    // Payment actions
    PAYMENT_ADDED(12),
    PAYMENT_DELETED(13),

    // Cash drawer
    CASH_DRAWER_OPENED(13005),
    CASH_DRAWER_CLOSED(13006),

    // Reports
    X_REPORT(13008),
    Z_REPORT(13009),

    // Receipts
    RECEIPT_PRINTED(13012),
    RECEIPT_RETURN_PRINTED(13013),
    RECEIPT_COPY_PRINTED(13014),
    RECEIPT_PRELIM_PRINTED(13015),

    // Wastage
    WASTAGE_CREATED(8),
    LOAN_CREATED(9),
    LABELS_CREATED(20),
    COUNTING_CREATED(21),
    EXCHANGE_CERTIFICATE_CREATED(22),

    // Service Messages
    MESSAGE_CREATED(15),
    RECEIPT_SKIPPED(16),

    //Export to journal
    EXPORT_JOURNAL(13020),

    // Online / Offline
    POS_OFFLINE(999),
    POS_ONLINE(1000);

    /**
     * Numeric code for the action; values mix small ids (1 to 22) with the 13xxx range and
     * 999/1000, so they are not ordinal-based.
     */
    private int id;

    PosEventAction(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    /**
     * Linear scan over all constants; returns null for an unknown id, so callers must check before
     * use. The first match wins if two constants ever share an id.
     */
    public static PosEventAction valueOf(int id) {
        for (PosEventAction action : PosEventAction.values()) {
            if (action.id == id) {
                return action;
            }
        }
        return null;
    }
}
