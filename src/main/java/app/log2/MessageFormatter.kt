package app.log2

import android.content.res.Resources
import app.log.LevelOverrides
import app.log.LogFormatter
import app.log.LogScope
import java.io.PrintWriter
import java.io.StringWriter
import java.util.WeakHashMap

/** Message formatting for loggers. */
internal class MessageFormatter(private val options: LogScope, private val leveler: Leveler) {
    /**
     * Copies the scope's appenders, so converters cached later never write back into the scope's
     * map.
     */
    private val converters: LinkedHashMap<Class<*>, LogFormatter?> =
        options.appenders?.takeIf { it.isNotEmpty() }?.let { LinkedHashMap<Class<*>, LogFormatter?>(it) } ?: LinkedHashMap()
    private val throwableCache = WeakHashMap<Throwable, String>()

    private fun findConverter(type: Class<*>?): Pair<LogFormatter?, Boolean> {
        var clazz = type
        // Finds the first converter that can handle this or a parent class, or an interface.
        while (clazz != null && Any::class.java != clazz) {
            converters[clazz]?.let { return Pair(it, true) }
            // A key holding null records an earlier failed lookup, so the class hierarchy is not
            // walked again.
            if (converters.containsKey(clazz)) return Pair(null, true) // cached miss
            // Interfaces are checked before the superclass; platform interfaces are skipped.
            val interfaces = clazz.interfaces.filterNot {
                // Interfaces whose names start with java, android or kotlin are skipped, so only
                // application interfaces can pick a converter.
                it.name.startsWith("java") || it.name.startsWith("android") || it.name.startsWith("kotlin")
            }
            for (intf in interfaces) {
                findConverter(intf).let { if (it.second) return it }
            }
            clazz = clazz.superclass
        }
        return Pair(null, false)
    }

    private fun getConverter(c: Class<*>): LogFormatter? {
        val conv = findConverter(c).first
        // Records a miss as null, and a hit only when the class has no entry yet, so an existing
        // entry is never overwritten.
        if (conv == null || !converters.containsKey(c)) {
            converters[c] = conv
        }
        return conv
    }

    // Returns: original if level checks out, else null.
    private fun filterValue(level: Int, value: Any?): Any? {
        return when {
            value !is LevelOverrides -> value
            // Values that carry their own overrides are dropped when either their threshold or the
            // scope's rejects the level, or when their priority is below the scope's.
            !leveler.acceptsLevel(level, value.levelOverride) -> null
            !leveler.acceptsLevel(level, options.levelOverride) -> null
            value.priorityOverride?.let { priority -> priority < options.priorityOverride } == true -> null
            else -> value
        }
    }

    // formats message over args, if there are any. result <- String.format(message, formatted values for each arg)
    private fun formatMessage(level: Int, tag: String, message: Any?, vararg args: Any?): String {
        val result = resolveMessage(tag, message)
        if (args.isEmpty()) return result
        val converted = convertArgs(level, tag, *args)
        return try {
            String.format(result, *converted)
        } catch (e: Exception) {
            LogFormat.logError(tag, "Message format failed: '$result'", e, 0, converted, 8, null)
            // With a positive scope override the unformatted text is returned; otherwise the raw
            // arguments are appended, as in "msg {1, b}".
            if (options.priorityOverride > 0) return result
            // Return a tolerable value
            var suffix = " {"
            for (i in args.indices) {
                try {
                    if (i > 0) suffix += ", "
                    suffix += ("${args[i]}")
                } catch (ee: Exception) {
                    // A failing toString on one argument becomes "<exception>" so the rest can
                    // still be listed.
                    LogFormat.logError(tag, "Argument toString failed", ee, 0, args, 8, null)
                    suffix += ("<exception>")
                }
            }
            suffix += "}"
            result + suffix
        }
    }

    // Formats the cause with its stack trace; a cause seen before gives only its cached summary.
    private fun formatThrowable(level: Int, tag: String, cause: Throwable, prependNewline: Boolean): String {
        // A throwable already seen returns only its summary with timestamp, not another stack
        // trace.
        throwableCache[cause]?.let { out0 ->
            return if (prependNewline) "\n$out0" else out0
        }
        // Once more than 16 entries are held the whole cache is cleared, which bounds its size.
        if (throwableCache.size > 16) throwableCache.clear()
        val raw = cause.toString()
        val message = getConverter(cause.javaClass)?.let {
            LogFormat.format(it, leveler, cause, level, tag, true, null)
        } ?: raw
        // The summary is cached before the stack is written, so repeats of the same cause stay
        // short.
        throwableCache[cause] = "$message [logged at ${System.currentTimeMillis()}]"
        val out = StringWriter()
        val writer = PrintWriter(out, false)
        if (prependNewline) {
            // Separates the body from the stack.
            writer.print(" \n")
        }
        // toString may be overridden without following any particular format,
        // so let's include it only if it differs from what came from the converter.
        if (message != raw) {
            writer.print(message)
            writer.print(if (prependNewline) "\n" else ": ")
        }
        cause.printStackTrace(writer)
        writer.close()
        return "$out"
    }

    // Resolves a message: string resource ids are looked up, anything else uses toString.
    // A null or blank message gives "null" if [wrap2] is set, else an empty string.
    private fun resolveMessage(tag: String, message: Any?, wrap2: Boolean = true): String {
        when (message) {
            // A null message with wrap2 set falls through to the final "null".
            null -> if (!wrap2) return ""
            is Int -> try {
                // An Int is treated as a string resource id; without an application it is printed
                // as a number.
                return options.application?.resources?.getString(message) ?: message.toString()
            } catch (e: Resources.NotFoundException) {
                LogFormat.logError(tag, "Message resolve failed", e, 0, arrayOf<Any?>(message), 8, null)
                return "<$message>"
            }
            else -> try {
                val text = "$message"
                if (text.isNotBlank()) return text
                if (!wrap2) return ""
            } catch (e: RuntimeException) {
                LogFormat.logError(tag, "Message toString failed", e, 0, arrayOf<Any?>(message), 8, null)
                return ""
            }
        }
        return "null"
    }

    private fun convertArgs(level: Int, tag: String, vararg args: Any?): Array<Any?> {
        return Array(args.size) { i ->
            filterValue(level, args[i])?.let {
                if (converters.isNotEmpty()) {
                    // Arrays are treated as lists, and a collection is matched by its first
                    // element's class, or by its own class when empty.
                    var value = (it as? Array<*>)?.asList() ?: it
                    val clazz = when {
                        value is Collection<*> -> value.firstOrNull()?.javaClass ?: value.javaClass
                        else -> value.javaClass
                    }
                    val converter = getConverter(clazz)
                    converter?.let { conv -> FormattedValue(leveler, level, tag, conv, value) }
                        ?: value // default is unchanged
                } else {
                    it
                }
            }
        }
    }

    /** Formats a message for logging, including any cause and formatted arguments. */
    fun logMessage(level: Int, tag: String, message: Any?, cause: Throwable?, vararg args: Any?): String {
        if (cause == null) return formatLogMessage(level, tag, message, *args) // simpler path
        // A blank CharSequence counts as no text, so only the cause is formatted.
        val hasText = message != null && (message !is CharSequence || message.isNotBlank())
        // The cause may carry its own level overrides.
        val theCause = filterValue(level, cause)
        val text = when {
            // With no text and a filtered-out cause, the result is an empty string.
            !hasText -> if (theCause != null) formatThrowable(level, tag, cause, false) else ""
            else -> {
                var result: String = formatLogMessage(level, tag, message, *args)
                if (theCause != null) {
                    result += formatThrowable(level, tag, cause, true)
                }
                result
            }
        }
        return text
    }

    /** Formats a message at the level and under the name of [event]. */
    fun logWithSource(event: LogEvent, message: Any?, cause: Throwable?, vararg args: Any?): String {
        return logMessage(event.priority, event.methodName, message, cause, *args)
    }

    fun formatLogMessage(level: Int, tag: String, message: Any?, vararg args: Any?): String {
        val text = formatMessage(level, tag, message, *args)
        // Applies the scope's message mapper, if defined.
        return options.messageMapper?.invoke(options, text)?.let { it ?: text } ?: text
    }

    override fun toString(): String {
        return "Formatter[${System.identityHashCode(this)}; converters: ${converters.size}]"
    }
}
