/*
 * A message with its arguments and an optional throwable.
 */
package app.log;

public interface LogEntry {
    String getMessage();
    Object[] getArgs();
    Throwable getThrowable();
}
