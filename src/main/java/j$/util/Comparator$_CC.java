/*
 * Static factories for comparators: the two key-extractor factories reject a null function at once
 * and pass it, with a numeric kind code, to the shared class c, while naturalOrder returns the
 * single instance held in f.INSTANCE.
 */
package j$.util;

import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;

import java.util.Comparator;
import java.util.Objects;

public final class Comparator$_CC<T>
{
    public static Comparator naturalOrder() {
        return f.INSTANCE;
    }
    
    public static <T> Comparator<T> comparingDouble(ToDoubleFunction<? super T> function) {
        // Throws NullPointerException when the comparator is created if function is null.
        Objects.requireNonNull(function);
        // kind 0: compares the extracted double keys
        return new c(0, function);
    }
    
    public static <T> Comparator<T> comparingInt(ToIntFunction<? super T> function) {
        Objects.requireNonNull(function);
        // kind 1: compares the extracted int keys
        return new c(1, function);
    }
}
