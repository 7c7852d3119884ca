/*
 * Turns a message into text for a level and tag, and supplies brackets for collections.
 */
package app.log;

import java.util.Collection;

import kotlin.Triple;

public interface LogFormatter {

    String formatMessage(LogContext context, int level, String tag, Object message, boolean expanded, Integer limit);

    /**
     * Each collection gets the shared default brackets unless an implementation overrides this.
     */
    default Triple<String, String, String> getBrackets(Collection<?> collection) {
        return CollectionBrackets.getDefaultBrackets();
    }
}
