/*
 * Maps reservation statuses to integer codes 0 to 3, converting in both directions through
 * getValue and fromValue.
 */
package no.obsavik.mobile.pos.data.reservation;

public enum ReservationStatus {
    UNCONFIRMED(0),
    CONFIRMED(1),
    CANCELLED(2),
    WAITING(3);

    int value;

    ReservationStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans all four constants, so fromValue(2) returns CANCELLED and any unmatched code throws
     * IllegalArgumentException.
     */
    public static ReservationStatus fromValue(int value) {
        for (ReservationStatus t: values()) {
            if (t.value == value)
                return t;
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
