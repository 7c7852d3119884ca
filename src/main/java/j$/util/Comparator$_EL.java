/*
 * Helpers that chain or reverse a comparator, each picking its branch by whether the given
 * comparator is an e.
 */
package j$.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public final class Comparator$_EL
{
    public static d thenComparing(Comparator comparator, Comparator comparator2) {
        if (comparator instanceof e) {
            // Both branches check the second comparator, so a null one fails before any d is
            // built.
            Objects.requireNonNull(comparator2);
            return new d((f) comparator, comparator2, 0);
        }
        Objects.requireNonNull(comparator2);
        return new d(comparator, comparator2, 0);
    }
    
    public static Comparator reversed(Comparator instance) {
        if (instance instanceof e) {
            // The no-argument Collections.reverseOrder() reverses the natural ordering of
            // Comparable elements instead of wrapping instance.
            return Collections.reverseOrder();
        }
        return Collections.reverseOrder(instance);
    }
}
