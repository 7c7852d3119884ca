/*
 * Static entry points for array helpers. Each one forwards its arguments unchanged to a method of
 * ArraysKt___ArraysJvmKt or ArraysKt___ArraysKt and returns that result. Behaviour on empty, null
 * or duplicate input is therefore whatever the target method does. The $this$ parameter of each
 * method is the array being operated on, and the class adds no state or logic of its own.
 */
package kotlin.collections;

import java.util.List;

public final class ArraysKt extends ArraysKt___ArraysKt {
    public static List<Byte> asList(byte[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static List<Character> asList(char[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static List<Double> asList(double[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static List<Integer> asList(int[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static List<Long> asList(long[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static <T> List<T> asList(T[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static List<Short> asList(short[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static List<Boolean> asList(boolean[] $this$asList) {
        return ArraysKt___ArraysJvmKt.asList($this$asList);
    }

    public static boolean contains(int[] $this$contains, int element) {
        return ArraysKt___ArraysKt.contains($this$contains, element);
    }

    public static <T> boolean contains(T[] $this$contains, T element) {
        return ArraysKt___ArraysKt.contains($this$contains, element);
    }

    /**
     * The cast to T[] is unchecked, so the element type is not verified here; a wrong type shows
     * up only where the caller uses the array.
     */
    public static <T> T[] plus(T[] $this$plus, T[] elements) {
        return (T[]) ArraysKt___ArraysJvmKt.plus($this$plus, elements);
    }

    public static char single(char[] $this$single) {
        return ArraysKt___ArraysKt.single($this$single);
    }

    /**
     * Same unchecked cast, here to the single element type T.
     */
    public static <T> T singleOrNull(T[] $this$singleOrNull) {
        return (T) ArraysKt___ArraysKt.singleOrNull($this$singleOrNull);
    }

    public static <T> List<T> toList(T[] $this$toList) {
        return ArraysKt___ArraysKt.toList($this$toList);
    }

    public static <T> List<T> toMutableList(T[] $this$toMutableList) {
        return ArraysKt___ArraysKt.toMutableList($this$toMutableList);
    }
}
