package no.obsavik.mobile.pos.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Immutable money and quantity value over BigDecimal; every operation returns a new Decimal.
 */
public final class Decimal implements Serializable, Comparable<Decimal> {

    public static final Decimal ZERO = new Decimal(BigDecimal.ZERO);
    public static final Decimal ONE = new Decimal(BigDecimal.ONE);
    public static final Decimal TWO = new Decimal(BigDecimal.valueOf(2));
    public static final Decimal HUNDRED = new Decimal(BigDecimal.valueOf(100));
    public static final Decimal NEGATIVE_ONE = new Decimal(BigDecimal.ONE.negate());

    /**
     * Used both for division and for trimming doubles in make(double).
     */
    private static final int DIVIDE_SCALE = 10;

    private final BigDecimal value;

    private Decimal(BigDecimal value) {
        this.value = value;
    }

    /**
     * The decimal value the double stands for: binary noise past the division scale is rounded off
     * (50.5 * 0.1 gives 5.05); a value with no more decimals than that keeps them.
     */
    public static Decimal make(double value) {
        // valueOf goes through the double's shortest decimal string, so 0.1 stays 0.1 instead of
        // its long binary expansion.
        BigDecimal exact = BigDecimal.valueOf(value);
        return new Decimal(exact.scale() > DIVIDE_SCALE ? exact.setScale(DIVIDE_SCALE, RoundingMode.HALF_UP).stripTrailingZeros() : exact);
    }

    public static Decimal make(long value) {
        return new Decimal(BigDecimal.valueOf(value));
    }

    public static Decimal make(String value) {
        // Surrounding whitespace is ignored. Malformed text throws NumberFormatException.
        return new Decimal(new BigDecimal(value.trim()));
    }

    public static Decimal make(BigDecimal value) {
        return new Decimal(value);
    }

    public static Decimal valueOf(double value) {
        return make(value);
    }

    public Decimal add(Decimal other) {
        return new Decimal(value.add(other.value));
    }

    public Decimal subtract(Decimal other) {
        return new Decimal(value.subtract(other.value));
    }

    public Decimal multiply(Decimal other) {
        return new Decimal(value.multiply(other.value));
    }

    public Decimal divide(Decimal other) {
        // Ten decimals, rounded half up: 1/3 gives 0.3333333333. Dividing by zero throws
        // ArithmeticException.
        return new Decimal(value.divide(other.value, DIVIDE_SCALE, RoundingMode.HALF_UP).stripTrailingZeros());
    }

    public Decimal negate() {
        return new Decimal(value.negate());
    }

    public Decimal abs() {
        return new Decimal(value.abs());
    }

    public Decimal setScale(int scale) {
        return setScale(scale, RoundingMode.HALF_UP);
    }

    public Decimal setScale(int scale, RoundingMode mode) {
        return new Decimal(value.setScale(scale, mode));
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public boolean isPositive() {
        return value.signum() > 0;
    }

    public boolean isNegative() {
        return value.signum() < 0;
    }

    public boolean isGreater(Decimal other) {
        return compareTo(other) > 0;
    }

    public boolean isLess(Decimal other) {
        return compareTo(other) < 0;
    }

    public boolean isGreaterOrEqual(Decimal other) {
        return compareTo(other) >= 0;
    }

    public boolean isLessOrEqual(Decimal other) {
        return compareTo(other) <= 0;
    }

    public boolean isEqual(Decimal other) {
        // The only null-safe comparison; compareTo and the others throw on null.
        return other != null && compareTo(other) == 0;
    }

    public double toDouble() {
        return value.doubleValue();
    }

    public int toInteger() {
        // Drops the fraction, and wraps on values outside the int range.
        return value.intValue();
    }

    public long toLong() {
        return value.longValue();
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    @Override
    public int compareTo(Decimal other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object o) {
        // Scale is ignored, so 2.50 equals 2.5.
        return o instanceof Decimal && value.compareTo(((Decimal) o).value) == 0;
    }

    @Override
    public int hashCode() {
        // Stripping zeros gives 2.50 and 2.5 the same hash, matching equals.
        return value.stripTrailingZeros().hashCode();
    }

    @Override
    public String toString() {
        // Never uses exponent notation: 1E+3 prints as 1000.
        return value.toPlainString();
    }
}
