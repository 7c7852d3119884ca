/*
 * Formats log arguments by walking nested failures, with a second formatter behind it for every
 * other argument.
 */
package app.log.json;

import app.log.LogContext;
import app.log.LogFormatter;
import app.util.ObjectStrings;

import io.renbeza.client.Failure;
import io.renbeza.client.FailureException;

/*
 * Expands an expanded FailureException into its chain of failures, one per line.
 * Anything else goes to the next formatter, falling back to toString().
 */
public final class FailureFormatter implements LogFormatter {
    private final OutputFormatter next;
    public FailureFormatter(final OutputFormatter next) {this.next = next;}

    @Override
    public String formatMessage(LogContext context, int level, String prefix, Object arg, boolean isExpanded, Integer expansionLevel) {
        // Both tests must pass; an unexpanded FailureException goes to next like any other
        // argument.
        if(arg instanceof FailureException && isExpanded) {
            Failure failure = ((FailureException) arg).getFailure();
            boolean prefixed = true;
            StringBuilder sb = new StringBuilder();
            // The flag puts a newline only between entries: failure A, whose error is a
            // FailureException holding B, whose error is another kind of exception, yields "A\nB".
            while(failure != null) {
                if(prefixed) prefixed = false;
                else sb.append("\n");
                sb.append(failure);
                failure = (failure.getError() instanceof FailureException) ? ((FailureException)failure.getError()).getFailure() : null;
            }
            return sb.toString();
        } else {
            // A null next, or a null result from it, falls through to arg.toString().
            if(next != null) {
                String formatted = next.formatMessage(context, level, prefix, arg, isExpanded, expansionLevel);
                if(formatted != null) return formatted;
            }
            return arg.toString();
        }
    }

    @Override
    public String toString() {
        return ObjectStrings.describeDefault(this, new Object[0], false);
    }
}
