/*
 * Immutable LogRecord holding one event's call depth, optional elapsed value, timestamp, priority,
 * class and method names, thread name and payload. Identity and ordering depend only on call depth
 * and timestamp: equals and hashCode use those two fields, and compareTo orders by call depth
 * first, then timestamp, so events that differ only in message, thread or payload count as equal.
 */
package app.log2;

import app.log.LogRecord;

import java.util.Objects;

import kotlin.math.MathKt;

public final class LogEvent implements LogRecord {

    private final int level;
    private final Long id;
    private final long timestamp;
    private final int priority;
    private final String tag;
    private final String name;
    private final String threadName;
    private final Object payload;

    @Override
    public int getPriority() {
        return this.priority;
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof LogEvent) {
            if(other == this) {
                return true;
            } else {
                LogEvent event = (LogEvent)other;
                return this.getCallDepth() == event.getCallDepth() && this.getTimestamp() == event.getTimestamp();
            }
        } else {
            return false;
        }
    }

    @Override
    public String getMethodName() {
        return this.name;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public int getCallDepth() {
        return this.level;
    }

    @Override
    public String getClassName() {
        return this.tag;
    }

    @Override
    public Object getPayload() {
        return this.payload;
    }

    @Override
    public Long getElapsed() {
        // Returns the id constructor argument, which may be null.
        return this.id;
    }

    @Override
    public int compareTo(LogRecord other) {
        // Only the sign of each difference is returned, e.g. depth 2 against 3 gives -1, and equal
        // depths with timestamps 100 and 50 give 1.
        int sign = MathKt.getSign(this.getCallDepth() - other.getCallDepth());
        return sign == 0? MathKt.getSign(this.getTimestamp() - other.getTimestamp()): sign;
    }

    @Override
    public String getThread() {
        return this.threadName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(new Object[]{Integer.valueOf(this.getCallDepth()), Long.valueOf(this.getTimestamp())});
    }

    @Override
    public String toString() {
        // Returns the method name alone, without the other fields.
        return this.getMethodName();
    }

    public LogEvent(int level, Long id, long timestamp, int priority, String tag, String name, String threadName, Object payload) {
        this.level = level;
        this.id = id;
        this.timestamp = timestamp;
        this.priority = priority;
        this.tag = tag;
        this.name = name;
        this.threadName = threadName;
        this.payload = payload;
    }
}
