package com.solralio.payment_sdk;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

/**
 * The Decimal class provides a means for operation and conversion of monetary values.
 *
 */
public class Decimal extends DecimalBase {

    /**
     * Decimal stores its unscaled value in a long, so BigDecimals whose unscaled value does not
     * fit are rejected.
     */
    static final String LOG_MESSAGE = "Decimal unscaled value is limited to long type";

    /**
     * Allows the creation of a Decimal from a BigDecimal.
     *
     * @param decimal The BigDecimal representing the decimal value.
     * @return The Decimal represented by this BigDecimal.
     */
    public static Decimal valueOf(BigDecimal decimal) {
        BigInteger unscaledValue = decimal.unscaledValue();
        // Both bounds of the long range are checked, so longValue() below is exact.
        if (1 == unscaledValue.compareTo(BigInteger.valueOf(Long.MAX_VALUE))
                || -1 == unscaledValue.compareTo(BigInteger.valueOf(Long.MIN_VALUE))) {
            throw new IllegalArgumentException(LOG_MESSAGE);
        }
        // Scale and digits are kept exactly. For example, 12.50 becomes scale 2 with value 1250.
        return new Decimal(decimal.scale(), unscaledValue.longValue());
    }

    /**
     * Converts this Decimal to a BigDecimal.
     *
     * @return A BigDecimal representation of this Decimal.
     */
    public BigDecimal toBigDecimal() {
        // Rebuilds value × 10^-scale. For example, scale 2 with value 1250 gives 12.50.
        return new BigDecimal(BigInteger.valueOf(this.getValue()), this.getScale());
    }

    /**
     * Simple constructor.
     */
    public Decimal() {
        super(0, 0L);
    }

    /**
     * Constructs a Decimal with a scale and value.
     *
     * @param scale The scale of the value.
     * @param value The unscaled value.
     */
    public Decimal(int scale, long value) {
        super(scale, value);
    }

    /**
     * Constructs a Decimal with a value converted from a double.
     *
     * @param value The monetary value.
     */
    public Decimal(double value) {
        // BigDecimal.valueOf uses the double's shortest string form. So 0.1 becomes scale 1 with
        // value 1, not the exact binary expansion.
        this(BigDecimal.valueOf(value));
    }

    /**
     * Constructs a Decimal from a BigDecimal.
     *
     * @param decimal The BigDecimal from which to construct the Decimal.
     */
    private Decimal(BigDecimal decimal) {
        // This path has no range check, and longValue() keeps only the low 64 bits of an oversized
        // value.
        super(decimal.scale(), decimal.unscaledValue().longValue());
    }

    /**
     * Compares this instance with a specified object
     * and indicates if they are equal. To be equal, o must represent the same
     * object value as this instance.
     *
     * @param o The object to compare
     * @return true if this object is the same value as the o argument; otherwise, false.
     */
    @Override
    public boolean equals(Object o) {
        // Nothing equals null
        if (o == null) {
            return false;
        }
        // If they're the same instance, they're the same
        if (o == this) {
            return true;
        }
        // Same type?
        if (!(o instanceof Decimal)) {
            return false;
        }
        // And the same value.
        Decimal other = (Decimal) o;
        // Equality compares scale and raw value, so 1.0 (1, 10) and 1.00 (2, 100) are not equal
        // even though they are the same amount.
        return (mScale == other.mScale && mValue == other.mValue);
    }

    /**
     * Returns a hash code value for this object.
     *
     * @return A 32-bit signed integer hash code.
     * {@link Object#hashCode()}
     */
    @Override
    public int hashCode() {
        // Hash the scale and value.
        return Objects.hash(mScale, mValue);
    }
}
