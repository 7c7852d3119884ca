/*
 * Pairs each pump status with an integer code from 0 to 6 and resolves a code back to its
 * constant.
 */
package no.obsavik.mobile.pos.data;

public enum PosPumpStatus {
    NONE(0), IDLE(1), BUSY(2), NOZZLE_LIFTED(3), AUTHORIZED(4), AUTHORIZED_BUSY(5), OFFLINE(6);

    int val;

    PosPumpStatus(int val) {
        this.val = val;
    }

    public int getVal() { return val; }

    /**
     * Scans the constants in declaration order: 3 yields NOZZLE_LIFTED, 7 throws
     * IllegalArgumentException, and null fails with NullPointerException when unboxed.
     */
    public static PosPumpStatus fromValue(Integer val) {
        for(PosPumpStatus v : values())
            if(v.val == val)
                return v;
        throw new IllegalArgumentException("Unexpected value '" + val + "'");
    }
}
