/*
 * Creates loggers that share one sink, tag and default level, and flushes that sink on request.
 * Each logger comes from Loggers.LoggerFactory2 with the factory's tag and sink, so only scope,
 * name and level vary from call to call.
 */
package app.log;

import app.log2.Loggers;

import java.io.Flushable;

public final class LogFactory implements Flushable {
    private final LogSink delegate;
    private final String tag;
    private final int level;

    public LogFactory(LogSink delegate, String tag, int level) {
        this.delegate = delegate;
        this.tag = tag;
        this.level = level;
    }

    /**
     * Bit 2 of mask sends a null name and bit 4 swaps in the factory's own level; mask 6 gives a
     * nameless logger at the default level.
     */
    public static Logger2 newLog$default(LogFactory factory, LogScope scope, String name, int level, int mask, Object marker) {
        return factory.newLog(scope, (mask & 2) != 0 ? null : name, (mask & 4) != 0 ? factory.level : level);
    }

    public Logger2 newLog(LogScope scope, String name, int level) {
        return Loggers.LoggerFactory2.createLogger(scope, this.tag, name, level, this.delegate);
    }

    /**
     * Only a Flushable sink is flushed, and any exception it throws is dropped, so this method
     * does not fail.
     */
    public void flush()  {
        if (this.delegate instanceof Flushable) {
            try {
                ((Flushable) this.delegate).flush();
            } catch (Exception e) { }
        }
    }

    /**
     * The level is printed twice: first as a number, then after "=" as text from the sink options'
     * level range.
     */
    public String toString() {
        StringBuilder builder = (new StringBuilder())
                .append("Factory[")
                .append("delegate: ").append(this.delegate)
                .append("; tag: ").append(this.tag)
                .append("; level: ").append(this.level)
                .append("=")
                .append(LevelRange.Defaults.formatLevel(this.delegate.getOptions().getLevels(), this.level, false, 2, null))
                .append("]");
        return builder.toString();
    }
}
