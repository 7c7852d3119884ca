/*
 * Metadata of one log call, ordered through Comparable.
 */
package app.log;

public interface LogRecord extends Comparable<LogRecord> {
    Long getElapsed();
    String getThread();
    int getPriority();
    String getClassName();
    String getMethodName();
    int getCallDepth();
    long getTimestamp();
    Object getPayload();
}
