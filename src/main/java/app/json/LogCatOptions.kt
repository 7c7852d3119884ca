/*
 * Supplies LogOptions with a tag name, a level reported as maxAge, and an optional clock. Level
 * names and bounds come from the companion LogCatLevels, which is also the levels value of every
 * instance. The companion also hands out increasing ids and builds a default Thresholds lazily.
 */
package app.json

import app.log.LevelRange
import app.log.LogOptions
import java.util.concurrent.atomic.AtomicInteger

internal open class LogCatOptions(
    private val tag: String = "-",
    level: Int = 5,
    clock: (() -> Pair<Long?, Long>)? = null,
) : LogOptions {
    private val levelSet = LogCatLevels
    private val enabled = true
    /**
     * When no clock is passed, the clock inherited from LogOptions is read once at construction,
     * and the clock getter keeps returning that captured value.
     */
    private val timeSource = clock ?: super.clock
    override val maxAge = level
    override val name get() = tag
    override val clock: () -> Pair<Long?, Long> get() = timeSource
    override val isEnabled get() = enabled
    override val overrideLevel get() = if (isShowThread) 3000 else 4000
    override val levels get() = levelSet

    class Thresholds(
        private val maxTagLength: Int = 6,
        private val maxMessageLength: Int = 5,
        private val chunkCount: Int = 4,
        private val bufferSize: Int = 3,
        private val retryCount: Int = 2,
        private val delayMillis: Int = Int.MIN_VALUE,
    )

    override fun toString(): String {
        return "LogCatOptions[${LogCatLevels.formatLevel(level, false)}; $levels]"
    }

    companion object LogCatLevels : LevelRange {
        /**
         * PUBLICATION mode lets concurrent first reads each build a Thresholds, but only the first
         * one published is kept and returned afterwards.
         */
        val defaultThresholds by lazy(LazyThreadSafetyMode.PUBLICATION) { Thresholds() }
        private val minLevel = 6
        private val maxLevel = 2
        private val ids = AtomicInteger()
        /**
         * The counter is shared by all callers and starts at zero, so the first call returns 1 and
         * concurrent calls each get a distinct value.
         */
        fun next(): Int = ids.incrementAndGet()
        override fun getMin() = minLevel
        override fun getMax() = maxLevel
        /**
         * Branches are tried in order, so if defaultLevel equals a value from 2 to 6, that level's
         * name wins over "none". Unknown levels give null, and pad leaves null as it is. With pad,
         * names are right-padded to 7 characters, so "warn" gains three spaces.
         */
        override fun formatLevel(level: Int, pad: Boolean): String? {
            val levelText = when (level) {
                6 -> "error"
                5 -> "warn"
                4 -> "info"
                3 -> "debug"
                2 -> "verbose"
                defaultLevel -> "none"
                else -> null
            }
            return levelText?.let {
                if (pad) it.padEnd(7) else it
            }
        }

        /**
         * With the bounds above this prints "LogCatLevels[6=error; 2=verbose]".
         */
        override fun toString(): String {
            return "LogCatLevels[$min=${formatLevel(min, false)}; $max=${formatLevel(max, false)}]"
        }
    }
}
