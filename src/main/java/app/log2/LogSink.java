package app.log2;

/**
 * Receives a log call keyed by either a LogEvent or a plain tag.
 */
public interface LogSink {
    void log(int level, LogEvent logger, String message, Exception throwable, Object[] params);
    void log(int level, String tag, String message, Exception throwable, Object[] params);

}
