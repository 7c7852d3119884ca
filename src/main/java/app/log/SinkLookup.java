/*
 * Finds the sink of a given type behind a logger.
 */
package app.log;

public final class SinkLookup {

    /**
     * Delegates to LogSink.get, so the result is null when the sink is not an instance of type.
     */
    public static <T extends LogSink> T sinkOf(Logger2 log, Class<T> type) {
        T result = (T)log.getSink().get(type);
        return ((result != null) ? result : null);
    }
}
