/*
 * Maps each reservation mode to a fixed integer code and back, so codes 0 to 3 round-trip through
 * getVal and fromValue.
 */
package no.obsavik.mobile.pos.data;

public enum PosPumpReserveState {
    NONE(0), OUTDOOR(1), INDOOR(2), MIXED(3);

    int val;

    PosPumpReserveState(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /**
     * Linear search over the constants: 2 gives INDOOR, 4 throws IllegalArgumentException, and
     * null throws NullPointerException when it is unboxed for the comparison.
     */
    public static PosPumpReserveState fromValue(Integer val) {
        for(PosPumpReserveState v : values())
            if(v.val == val)
                return v;
        throw new IllegalArgumentException("Unexpected value '" + val + "'");
    }
}
