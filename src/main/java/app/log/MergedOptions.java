/*
 * Combines two SinkOptions into one. Levels go through the context's pickLevel and max levels
 * through pickPriority, each computed once in the constructor. The three flags are true if either
 * side sets them, override levels are read anew on each call, and name, level range and clock
 * always come from first.
 */
package app.log;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.RangesKt;

public final class MergedOptions implements SinkOptions {
    private final int maxAge;
    private final int maxSize;
    private final boolean strict;
    private final boolean verbose;
    private final boolean silent;

    private final SinkOptions first;
    private final SinkOptions second;

    public MergedOptions(LogContext context, SinkOptions first, SinkOptions second) {
        this.first = first;
        this.second = second;

        // Despite its name, maxSize holds the picked level, and getLevel returns it.
        maxSize = context.pickLevel(first.getLevel(), second.getLevel());
        // maxAge is taken from the two max levels, picked with pickPriority
        // instead of pickLevel.
        maxAge = context.pickPriority(first.getMaxLevel(), second.getMaxLevel());

        // Each flag is ORed from both sides; the field names don't match the getters: verbose
        // backs isEnabled, strict backs isUseTag, and silent backs isShowThread.
        verbose = (first.isEnabled() || second.isEnabled());
        strict = (first.isUseTag() || second.isUseTag());
        silent = (first.isShowThread() || second.isShowThread());
        // Both getTagger results are discarded, and this class's own getTagger returns null.
        first.getTagger();
        second.getTagger();
    }

    @Override
    public int getLevel() { return this.maxSize; }

    @Override
    public NoExtras getTagger() { return null; }

    @Override
    public int getMaxLevel() { return this.maxAge; }

    @Override
    public boolean isShowThread() { return this.silent; }

    @Override
    public Integer getOverrideLevel() {
        // the higher of both overrides, or whichever one is set
        Integer override  = first.getOverrideLevel();
        Integer override2 = second.getOverrideLevel();
        if (override == null) override = override2;
        else if (override2 != null) override = RangesKt.coerceAtLeast(override, override2);
        return override;
    }

    @Override
    public String getName() { return first.getName(); }

    @Override
    public LevelRange getLevels() { return first.getLevels(); }

    @Override
    public Function0<Pair<Long, Long>> getClock() { return first.getClock(); }

    @Override
    public boolean isEnabled() { return verbose; }

    @Override
    public boolean isUseTag() { return strict; }

    @Override
    public String toString() { return first + "+" + second; }
}
