/*
 * attachCause adds a cause where one is still allowed; findCause returns the throwable or the
 * first chained cause of a given type, else null.
 */
package app.util;

public final class Throwables {

    public static final <T extends Throwable> T attachCause(T throwable, Throwable cause) {
        if (cause != null) {
            try {
                // Failures, such as a cause already being set, are swallowed.
                throwable.initCause(cause);
            } catch (RuntimeException ignored) {
            }
        }
        return throwable;
    }

    public static final <T> T findCause(Throwable throwable, Class<T> type) {
        if (throwable == null) return null;
        if (type.isInstance(throwable)) return (T) throwable;
        Throwable cur = throwable.getCause();
        while (cur != null) {
            if (type.isInstance(cur)) return (T) cur;
            cur = cur.getCause();
        }
        return null;
    }
}
