/*
 * Static map helpers that forward each call unchanged to MapsKt__MapsKt, or to MapsKt__MapsJVMKt
 * for mapCapacity, and return its result; the class holds no state.
 */
package kotlin.collections;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public final class MapsKt extends MapsKt___MapsKt {
    /**
     * The pairs arrive as a varargs array, so a caller may pass an explicit array or a
     * comma-separated list.
     */
    public static <K, V> HashMap<K, V> hashMapOf(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt__MapsKt.hashMapOf(pairs);
    }

    public static int mapCapacity(int expectedSize) {
        return MapsKt__MapsJVMKt.mapCapacity(expectedSize);
    }

    public static <K, V> Map<K, V> mapOf(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt__MapsKt.mapOf(pairs);
    }

    public static <K, V> Map<K, V> mutableMapOf(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt__MapsKt.mutableMapOf(pairs);
    }

    public static <K, V> Map<K, V> plus(Map<? extends K, ? extends V> $this$plus, Map<? extends K, ? extends V> map) {
        return MapsKt__MapsKt.plus($this$plus, map);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends Pair<? extends K, ? extends V>> $this$toMap) {
        return MapsKt__MapsKt.toMap($this$toMap);
    }

    /**
     * The result is cast to M without a check; callers get it typed as the destination they passed
     * in.
     */
    public static <K, V, M extends Map<? super K, ? super V>> M toMap(Iterable<? extends Pair<? extends K, ? extends V>> $this$toMap, M destination) {
        return (M) MapsKt__MapsKt.toMap($this$toMap, destination);
    }

    public static <K, V> Map<K, V> toMap(Map<? extends K, ? extends V> $this$toMap) {
        return MapsKt__MapsKt.toMap($this$toMap);
    }
}
