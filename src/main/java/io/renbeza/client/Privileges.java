/*
 * Lists twelve built-in privileges; getName returns the constant's own name, so PURCHASE gives
 * "PURCHASE".
 */
package io.renbeza.client;

public enum Privileges implements Privilege {

    PURCHASE, PURCHASE_LATE_AMOUNT,
    REFUND, REFUND_LATE_AMOUNT,
    CANCELLATION,
    GET_TRANSACTIONS, GET_TRANSACTIONS_REMOTE,
    CONFIG, CONFIG_ADMIN, CONFIG_ADMIN_REMOTE,
    LOGIN, STORE_CARD;

    /**
     * This field is never assigned in the shown code, so getUnknown gives false for every
     * constant.
     */
    private boolean unknown;

    /**
     * True only for PURCHASE_LATE_AMOUNT and REFUND_LATE_AMOUNT.
     */
    public final boolean getLate() {
        return this == Privileges.PURCHASE_LATE_AMOUNT || this == Privileges.REFUND_LATE_AMOUNT;
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public boolean getUnknown() {
        return unknown;
    }

}
