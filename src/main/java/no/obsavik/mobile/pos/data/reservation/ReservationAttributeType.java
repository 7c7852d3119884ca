/*
 * Maps reservation attribute kinds to fixed integer codes 1 to 5. getValue returns a constant's
 * code, and fromValue converts a code back into its constant.
 */
package no.obsavik.mobile.pos.data.reservation;

public enum ReservationAttributeType {
    CELEBRATE(1),
    HANDICAP(2),
    ALLERGY(3),
    VEGAN(4),
    VEGITAR(5);

    int value;

    ReservationAttributeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ReservationAttributeType fromValue(int value) {
        // Scans the constants in declaration order, so fromValue(3) returns ALLERGY.
        for (ReservationAttributeType t: values()) {
            if (t.value == value)
                return t;
        }
        // Codes outside 1 to 5, such as 0, throw instead of returning null.
        throw new IllegalArgumentException("Unexpected value '" + value + "'");
    }
}
