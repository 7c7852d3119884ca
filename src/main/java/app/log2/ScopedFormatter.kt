/*
 * Pairs a LogScope with a MessageFormatter built from a logger's leveler, and decides whether a
 * level may log under that scope. Scopes are compared by priority override, level override and
 * appenders rather than by identity.
 */
package app.log2

import app.log.LogScope
import java.util.Objects

internal class ScopedFormatter(val scope: LogScope, logger: LoggerImpl) {
    val formatter = MessageFormatter(scope, logger.leveler)

    /**
     * Returns null when the scope is disposed or the clamped level fails the scope's level
     * override. Otherwise it returns the clamped level, which callers pass to newRecord.
     */
    fun checkLevel(level: Int, leveler: Leveler): Int? {
        if (!scope.disposed) {
            val priority = leveler.clamp(level)
            if (leveler.acceptsLevel(priority, scope.levelOverride)) {
                return priority
            }
        }
        return null
    }

    private fun sameScope(a: LogScope?, b: LogScope?): Boolean {
        return when {
            a == null -> b == null
            b == null -> false
            a === b -> true
            else -> a.priorityOverride == b.priorityOverride
                    && a.levelOverride == b.levelOverride
                    && a.appenders == b.appenders
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ScopedFormatter) return false
        if (this === other) return true
        if (!sameScope(scope, other.scope)) return false
        // MessageFormatter does not override equals, so two ScopedFormatters are equal only when
        // they hold the same formatter instance.
        if (!formatter.equals(other.formatter)) return false
        return true
    }

    /**
     * Uses the same scope fields as sameScope, so two formatters that compare equal have the same
     * hash.
     */
    override fun hashCode(): Int {
        return Objects.hash(scope.priorityOverride, scope.levelOverride, scope.appenders, formatter)
    }

    override fun toString(): String {
        return "formatter: $formatter; scope: ${System.identityHashCode(scope)}"
    }
}
