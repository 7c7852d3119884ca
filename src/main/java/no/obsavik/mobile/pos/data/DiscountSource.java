/*
 * Origins of a discount, each with a fixed integer code; from maps a code back, throwing
 * IllegalArgumentException for an unknown code.
 */
package no.obsavik.mobile.pos.data;

public enum DiscountSource {
    MANUAL(0),
    DISCOUNT(1),
    PRICEBOOK(2);

    private int value;

    DiscountSource(int value){
        this.value = value;
    }

    public static DiscountSource from(int p_value) {
        for (DiscountSource value : DiscountSource.values()) {
            if (value.value == p_value) {
                return value;
            }
        }

        throw new IllegalArgumentException("Discount source not found.");
    }

    public int getValue() {
        return value;
    }
}
