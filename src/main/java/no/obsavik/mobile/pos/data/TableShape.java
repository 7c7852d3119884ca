/*
 * Maps table shapes to the int codes 0, 1 and 2 and back.
 */
package no.obsavik.mobile.pos.data;

public enum TableShape {
    CIRCLE(0), SQUARE(1), RECTANGLE(2);

    private int value;

    TableShape(int value) {
        this.value = value;
    }

    /**
     * Scans values() in order, so 2 gives RECTANGLE, while any other code, such as 3, throws
     * IllegalArgumentException.
     */
    public static TableShape from(int value) {
        for (TableShape s : values()) {
            if (s.value == value) {
                return s;
            }
        }
        throw new IllegalArgumentException("Table shape not found.");
    }

    public int getValue() {
        return value;
    }
}
