/*
 * Kinds of discount, each with a fixed integer code; from maps a code back to its constant.
 */
package no.obsavik.mobile.pos.data;

public enum DiscountContext {
    DISCOUNT(0), //+line discount
    COUPON(1),   // coupon discount
    PROMO(2), //promotional discount

    X_FOR_Y(3); //buy X for Y

    private int value;

    DiscountContext(int value){
        this.value = value;
    }

    /**
     * Unknown codes throw IllegalArgumentException instead of returning null.
     */
    public static DiscountContext from(int p_value) {
        for (DiscountContext value : DiscountContext.values()) {
            if (value.value == p_value) {
                return value;
            }
        }

        throw new IllegalArgumentException("Discount context not found.");
    }

    public int getValue() {
        return value;
    }
}
