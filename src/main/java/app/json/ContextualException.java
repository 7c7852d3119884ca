/*
 * Extends LogMessage with the LogScope, LogRecord and context map the message was raised with, and
 * returns each of them exactly as stored.
 */
package app.json;

import app.log.LogRecord;
import app.log.LogScope;
import app.log2.LogMessage;

import java.util.Map;

public final class ContextualException extends LogMessage{

    private final LogScope logger;
    private final LogRecord record;
    private final Map<String, Object> context;

    public ContextualException(LogScope logger, LogRecord record, String message, Throwable throwable, Object[] args, Map<String, ? extends Object> context) {
        super(message, args, throwable);
        this.logger = logger;
        this.record = record;
        // The cast only retypes the caller's map; the same map object is kept and later returned
        // by getContext.
        this.context = (Map<String, Object>) context;

    }

    public LogScope getLogger() {
        return logger;
    }

    public LogRecord getRecord() {
        return record;
    }

    public Map<String, Object> getContext() {
        return context;
    }
}
