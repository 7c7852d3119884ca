/*
 * Wraps another Logger2 and sends each overridden call to it. Only withTag, plus and withLevel
 * wrap their results in a new ForwardingLogger, so chains through them stay wrapped. atLevel,
 * atPriority, atTag, addAppenders, replaceAppenders, getLog and getParent return whatever the
 * delegate returns, so later calls on those results skip this wrapper. getName is not overridden;
 * it comes from the LogContext default, which still reads range and level through the delegate.
 */
package app.log.json;

import app.log.LevelRange;
import app.log.LogEntry;
import app.log.LogFormatter;
import app.log.LogRecord;
import app.log.LogScope;
import app.log.LogSink;
import app.log.Logger2;

import java.util.Map;

public final class ForwardingLogger implements Logger2 {

    private final Logger2 delegate;

    public ForwardingLogger(Logger2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public LogScope getScope() {
        return delegate.getScope();
    }

    @Override
    public int pickLevel(int a, int b) {
        return delegate.pickLevel(a, b);
    }

    /**
     * Same as withTag, so a tagged child keeps the wrapper.
     */
    @Override
    public ForwardingLogger plus(String tag) {
        return withTag(tag);
    }

    @Override
    public LogEntry logEntry(Object message, Object... args) {
        return delegate.logEntry(message, args);
    }

    @Override
    public LogEntry logEntry(Throwable throwable, Object message, Object... args) {
        return delegate.logEntry(throwable, message, args);
    }

    @Override
    public Logger2 atLevel(int level, Object message, Object... args) {
        return delegate.atLevel(level, message, args);
    }

    @Override
    public Logger2 atLevel(int level, Throwable throwable, Object message, Object... args) {
        return delegate.atLevel(level, throwable, message, args);
    }

    @Override
    public Logger2 replaceAppenders(Map<Class<?>, ? extends LogFormatter> appenders) {
        return delegate.replaceAppenders(appenders);
    }

    @Override
    public boolean isLoggable(LogRecord record, int call_depth) {
        return delegate.isLoggable(record, call_depth);
    }

    @Override
    public int pickPriority(int a, int b) {
        return delegate.pickPriority(a, b);
    }

    /**
     * The delegate builds the tagged logger; this method only wraps the result again.
     */
    public ForwardingLogger withTag(String tag) {
        return new ForwardingLogger(delegate.plus(tag));
    }

    @Override
    public Logger2 atPriority(int level, Object message, Object... args) {
        return delegate.atPriority(level, message, args);
    }

    @Override
    public Logger2 atPriority(int level, Throwable throwable, Object message, Object... args) {
        return delegate.atPriority(level, throwable, message, args);
    }

    @Override
    public Logger2 atTag(String tag, int depth, LogEntry entry) {
        return delegate.atTag(tag, depth, entry);
    }

    @Override
    public Logger2 atTag(String tag, int depth, Object message, Object... args) {
        return delegate.atTag(tag, depth, message, args);
    }

    @Override
    public Logger2 addAppenders(Map<Class<?>, ? extends LogFormatter> appenders) {
        return delegate.addAppenders(appenders);
    }

    @Override
    public boolean isEnabledAt(int level) {
        return delegate.isEnabledAt(level);
    }

    /**
     * Wraps delegate.withLevel(level) again; a null level is passed on unchanged.
     */
    @Override
    public ForwardingLogger withLevel(Integer level) {
        return new ForwardingLogger(delegate.withLevel(level));
    }

    @Override
    public int getLevel() {
        return delegate.getLevel();
    }

    @Override
    public String getTag() {
        return delegate.getTag();
    }

    @Override
    public void flush() {
        delegate.flush();
    }

    @Override
    public LevelRange getRange() {
        return delegate.getRange();
    }

    @Override
    public Logger2 getLog() {
        // Returns the delegate's getLog result, not this wrapper, so a LogProvider view of this
        // object reaches the inner logger.
        return delegate.getLog();
    }

    @Override
    public Logger2 getParent() {
        return delegate.getParent();
    }

    @Override
    public void println(String line) {
        delegate.println(line);
    }

    @Override
    public String toString() {
        // Prints the delegate, so a wrapped logger and its unwrapped delegate look the same in
        // output.
        return delegate.toString();
    }

    @Override
    public LogSink getSink() {
        return delegate.getSink();
    }
}
