/*
 * Destination that writes records, can be chained with another sink and reports its options.
 */
package app.log;

public interface LogSink {
    /**
     * Chaining with null or with itself returns this sink, so no composite is built for those
     * cases.
     */
    default LogSink chain(LogSink another) {
        if (another == this || another == null) return this;
        else return new CompositeLogger(this, another);
    }

    void write(LogScope scope, LogRecord record, String object, Throwable throwable, Object... args);
    default <T extends LogSink> T get(Class<T> clazz) {
        return clazz.isInstance(this) ? clazz.cast(this) : null;
    }

    SinkOptions getOptions();
}
