package com.solralio.vim.internal.ids;

import java.util.EnumMap;
import java.util.Map;

/**
 * Hands out increasing message ids, one counter per SequenceKind, starting at 1.
 */
public final class SequenceIdGenerator {

    private static final Map<SequenceKind, Integer> counters = new EnumMap<>(SequenceKind.class);

    private SequenceIdGenerator() {
        throw new IllegalStateException("Utility class");
    }

    public static synchronized String nextSequence(SequenceKind kind) {
        Integer last = counters.get(kind);
        int next = incrementSequence(last == null ? 0 : last);
        counters.put(kind, next);
        return String.valueOf(next);
    }

    public static int incrementSequence(int last) {
        return last + 1;
    }
}
