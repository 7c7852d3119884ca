package j$.lang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class a_2 {
  // Compares two longs.
  public static int a(long x, long y) {
    if (x < y) {
      return -1;
    }
    return x == y ? 0 : 1;
  }

  // Narrows a long to an int, throwing on overflow.
  public static int b(long value) {
    // The cast keeps the low 32 bits. The round trip fails exactly when the value lies outside the
    // int range.
    int result = (int) value;
    if (value == result) {
      return result;
    }
    throw new ArithmeticException();
  }

  // Floor division of x by y.
  public static long c(long x, long y) {
    // Division truncates toward zero. For -7 / 2 that gives -3, and the nonzero remainder with
    // differing signs adjusts it to -4. Both this and the y = 0 case throw ArithmeticException.
    long result = x / y;
    if (x - (y * result) == 0) {
      return result;
    }
    return ((x ^ y) >> 63) >= 0 ? result : result - 1;
  }

  // Unmodifiable list of the given non-null elements.
  public static List d(Object[] elements) {
    ArrayList list = new ArrayList(elements.length);
    for (Object element : elements) {
      // A null element throws before the list is returned. The result is an unmodifiable copy of
      // the array.
      Objects.requireNonNull(element);
      list.add(element);
    }
    return Collections.unmodifiableList(list);
  }

  // Multiplies two longs, throwing on overflow.
  public static long e(long x, long y) {
    int numberOfLeadingZeros = Long.numberOfLeadingZeros(x) + Long.numberOfLeadingZeros(~x);
    int numberOfLeadingZeros2 = Long.numberOfLeadingZeros(y) + numberOfLeadingZeros;
    int numberOfLeadingZeros3 = Long.numberOfLeadingZeros(~y) + numberOfLeadingZeros2;
    // A combined leading-bit count above 65 means the product fits in 64 bits. Below 64 it always
    // overflows, and 64 or 65 needs the division check.
    if (numberOfLeadingZeros3 <= 65) {
      if (numberOfLeadingZeros3 < 64) {
        throw new ArithmeticException();
      }
      // Negative x times Long.MIN_VALUE cannot be represented, and the division check alone would
      // not catch it.
      if (!(x < 0) | (y != Long.MIN_VALUE)) {
        long result = x * y;
        if (x != 0 && result / x != y) {
          throw new ArithmeticException();
        }
        return result;
      }
      throw new ArithmeticException();
    }
    return x * y;
  }

  // Adds two longs, throwing on overflow.
  public static long f(long x, long y) {
    long result = x + y;
    // Overflow happens only when both operands share a sign and the result's sign differs.
    // Long.MAX_VALUE + 1 throws.
    if ((((y ^ x) < 0) | ((x ^ result) >= 0))) {
      return result;
    }
    throw new ArithmeticException();
  }

  // Floor modulus of x by y.
  public static long g(long x, long y) {
    long result = x % y;
    if (result == 0) {
      return 0;
    }
    // A nonzero remainder takes the divisor's sign. For -7 mod 3, the -1 becomes 2. A zero y
    // throws ArithmeticException from %.
    return (((x ^ y) >> 63) | 1) > 0 ? result : result + y;
  }

  // Subtracts y from x, throwing on overflow.
  public static long h(long x, long y) {
    long result = x - y;
    // Overflow happens only when the operands differ in sign and the result's sign differs from x.
    if ((((y ^ x) >= 0) | ((x ^ result) >= 0))) {
      return result;
    }
    throw new ArithmeticException();
  }
}
