/*
 * Immutable span of time stored as whole seconds plus a nanosecond part. Every factory funnels
 * into create, which returns the shared ZERO instance for a zero span. Ordering, equality and
 * hashing use both fields together. Serialization writes a replacement object, and toString prints
 * the ISO-8601 form, for example "PT1H2M3.5S".
 */
package j$.time;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigInteger;

public final class Duration implements Comparable, Serializable {
    private static final long serialVersionUID = 3078945930695997490L;
    public static final Duration ZERO = new Duration(0, 0);
    /**
     * Added to seconds, never subtracted, so -0.5 s is stored as seconds -1 with nanos 500000000;
     * f keeps this value between 0 and 999999999.
     */
    private final int nanos;
    private final long seconds;

    static {
        BigInteger.valueOf(1000000000L);
    }

    private Duration(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    private static Duration create(long seconds, int nanos) {
        // The OR is zero only when both parts are zero.
        return ((seconds | ((long) nanos)) == 0 ? ZERO : new Duration(seconds, nanos));
    }

    // Creates a duration from a number of nanoseconds.
    public static Duration f(long totalNanos) {
        long secs = totalNanos / 1000000000L;
        int nanoPart = (int) (totalNanos % 1000000000L);
        // Java's remainder keeps the sign of the dividend: -1 ns gives secs 0 and nanoPart -1,
        // corrected here to secs -1 and nanoPart 999999999.
        if (nanoPart < 0) {
            nanoPart = (int) (((long) nanoPart) + 1000000000L);
            secs--;
        }
        return create(secs, nanoPart);
    }

    // Creates a duration from a number of seconds.
    public static Duration g(long secs) {
        return create(secs, 0);
    }

    // Creates a duration from seconds plus a nanosecond adjustment.
    public static Duration h(long secs, long nanoAdjustment) {
        return create(j$.lang.a_2.f(secs, j$.lang.a_2.c(nanoAdjustment, 1000000000L)),
                (int) j$.lang.a_2.g(nanoAdjustment, 1000000000L));
    }

    /**
     * Direct deserialization is refused; instances are restored only through the object written by
     * writeReplace.
     */
    private void readObject(ObjectInputStream objectInputStream) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization via serialization delegate");
    }

    private Object writeReplace() {
        return new s((byte) 1, this);
    }

    @Override
    public final int compareTo(Object obj) {
        Duration duration = (Duration) obj;
        long otherSeconds = duration.seconds;
        int cmp = j$.lang.a_2.a(this.seconds, otherSeconds);
        // Seconds decide the order first; nanos break ties, and with both nanos below one billion
        // their difference fits in an int.
        return cmp == 0 ? this.nanos - duration.nanos : cmp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Duration)) {
            return false;
        }
        Duration duration = (Duration) obj;
        long otherSeconds = duration.seconds;
        if (this.seconds == otherSeconds && this.nanos == duration.nanos) {
            return true;
        }
        return false;
    }

    public long getSeconds() {
        return this.seconds;
    }

    @Override
    public final int hashCode() {
        long secs = this.seconds;
        // Folds the high and low halves of seconds into an int and mixes in the nanos.
        return this.nanos * 51 + ((int) (secs ^ (secs >>> 32)));
    }

    public boolean isNegative() {
        // Because nanos only add a positive amount, the sign depends on seconds alone.
        return this.seconds < 0;
    }

    /**
     * Writes seconds and then nanos, and a reader must consume them in the same order.
     */
    final void r(DataOutput dataOutput) throws IOException {
        dataOutput.writeLong(this.seconds);
        dataOutput.writeInt(this.nanos);
    }

    @Override
    public final String toString() {
        if (this == ZERO) {
            return "PT0S";
        }
        long totalSeconds = this.seconds;
        int nanoPart = this.nanos;
        long effectiveSeconds = totalSeconds;
        // For a negative span with a fraction, seconds is one below the truncated value, so it is
        // stepped back toward zero before being split into hours, minutes and seconds.
        if (totalSeconds < 0 && nanoPart > 0) {
            effectiveSeconds++;
        }
        long hours = effectiveSeconds / 3600;
        int minutes = (int) ((effectiveSeconds % 3600) / 60);
        int secs = (int) (effectiveSeconds % 60);
        StringBuilder sb = new StringBuilder(24);
        sb.append("PT");
        if (hours != 0) {
            sb.append(hours);
            sb.append('H');
        }
        if (minutes != 0) {
            sb.append(minutes);
            sb.append('M');
        }
        // Whole minutes or hours omit the seconds, so 120 s prints "PT2M", while the length test
        // still lets a zero span print "PT0S".
        if (secs == 0 && nanoPart == 0 && sb.length() > 2) {
            return sb.toString();
        }
        // Covers spans between -1 s and 0 s, where the whole-second part is zero but the sign must
        // still show: seconds -1 with nanos 500000000 prints "PT-0.5S".
        if (totalSeconds < 0 && nanoPart > 0 && secs == 0) {
            sb.append("-0");
        } else {
            sb.append(secs);
        }
        if (nanoPart > 0) {
            int length = sb.length();
            if (totalSeconds < 0) {
                // Adding a leading digit keeps the fraction's leading zeros: 500000000 becomes
                // 1500000000 here, or 2000000000 - 500000000 for a negative span, then trailing
                // zeros are trimmed to "15".
                sb.append(2000000000L - ((long) nanoPart));
            } else {
                sb.append(((long) nanoPart) + 1000000000L);
            }
            while (sb.charAt(sb.length() - 1) == '0') {
                sb.setLength(sb.length() - 1);
            }
            // The leading digit added above is overwritten with the decimal point, so "PT1M30"
            // plus "15" becomes "PT1M30.5".
            sb.setCharAt(length, '.');
        }
        sb.append('S');
        return sb.toString();
    }
}
