/*
 * Maps reservation types to integer codes 0 to 2. getValue and fromValue convert between a
 * constant and its code.
 */
package no.obsavik.mobile.pos.data.reservation;

public enum ReservationType {
    WALK_IN(0),
    ONLINE(1),
    INTERNAL(2);

    int value;

    ReservationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Uses a linear scan, so fromValue(1) yields ONLINE while 3 throws IllegalArgumentException.
     */
    public static ReservationType fromValue(int value) {
        for (ReservationType t: values()) {
            if (t.value == value)
                return t;
        }
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
