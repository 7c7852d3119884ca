/*
 * Builds a map of extra values for one record within a scope.
 */
package app.log;

import java.util.Map;

public interface ExtrasProvider {
    Map<String, Object> buildExtras(LogScope scope, LogRecord logRecord);
}
