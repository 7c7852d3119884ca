/*
 * Builds a LogContext from a level range and a level through the Loggers factory.
 */
package app.log;

import app.log2.Loggers;

public final class LogContexts {
    public static LogContext contextFor(LevelRange range, int level) {
        return Loggers.LoggerFactory2.createLeveler(range, level);
    }

    public static final LogContext contextFor(SinkOptions options, Integer override) {
        // With no override the level comes from getMaxLevel.
        return contextFor(options.getLevels(), (override != null) ? override : options.getMaxLevel());
    }

    /**
     * Bit 1 of mask drops the override, so the level then comes from options.getMaxLevel(); any
     * other mask passes the override through.
     */
    public static LogContext contextFor$default(SinkOptions options, Integer override, int mask, Object marker) {
        return contextFor(options, (mask & 1) != 0 ? null : override);
    }
}
